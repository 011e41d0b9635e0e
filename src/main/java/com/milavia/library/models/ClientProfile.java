/*
 * A client's profile held as public fields, serializable through Java object streams with default
 * field handling.
 */
package com.milavia.library.models;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ClientProfile  implements Serializable {

public int    UserId = -1;
public boolean isPremium = false;
public String Name = "";
public String Email = "";
public String Gender = "";
public String Password = "";
public String DOB = "";
public String Language = "";
public String Phone = "";
public String Height = "";
public String Weight = "";
public String Waist = "";
public String Diagnosis = "";
public String Medication = "";
public String deviceId = "";
public boolean ProfileCreated = false;
public boolean UserIdOnlyCreated = false;


/**
 * Kept fixed so that saved profiles stay readable while fields change compatibly.
 */
private static final long serialVersionUID = 1L;

/**
 * Both hooks only call the default mechanism, so every non-transient field, Password included, is
 * written and read as is.
 */
private void writeObject(ObjectOutputStream out) throws IOException 
{
    out.defaultWriteObject();
}

private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
{
    in.defaultReadObject();
}

	
	

}
