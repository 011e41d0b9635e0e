/*
 * A numbered canned message whose toString returns the message text.
 */
package com.milavia.library.models;

public class CannedResponse 

{
	public int id;
	public String message;
	
	public CannedResponse(int inId, String inMessage)
	{
		id = inId;
		message = inMessage;
	}
	
	public String toString()
    {
        return this.message;
    }

}
