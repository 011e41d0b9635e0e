/*
 * A coded language entry whose toString returns its name.
 */
package com.milavia.library.models;

public class Language 
{
	int Code;
	String Name;
	
	public Language(int inCode, String inName)
	{
		Code = inCode;
		Name = inName;
	}
	
	public String toString()
    {
        return this.Name;
    }

}
