/*
 * A coded degree entry whose toString returns its name.
 */
package com.milavia.library.models;

public class Degree 
{
	int Code;
	String Name;
	
	public Degree(int inCode, String inName)
	{
		Code = inCode;
		Name = inName;
	}
	
	public String toString()
    {
        return this.Name;
    }

}
