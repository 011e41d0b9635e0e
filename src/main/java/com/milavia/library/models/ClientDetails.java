/*
 * Holds a client's user id, name and cDate string, set by the constructor.
 */
package com.milavia.library.models;

public class ClientDetails {
	
	public int userId;
	public String name;
	public String cDate;	
	
	
	public ClientDetails(int inUserId, String inName, String inCDate)
	{
		userId = inUserId;
		name = inName;		
		cDate = inCDate;
	}

}
