/*
 * Carries the answer to createUser, createDoc and both password-update calls in IServerApi.
 * RegisterResultStrength is the only named status value.
 */
package com.milavia.library.models;

public class RegisterResult {
	
	public static final int RegisterResultStrength = 1;
	
	public int id;
	public boolean registered;
	public int status;
	public String message;
	public String regex;
	
	/**
	 * Starts with id -1, status -1 and empty strings, so message and regex are never null until a
	 * caller passes null in.
	 */
	public RegisterResult() {
		id = -1;
		registered = false;
		status = -1;
		message = "";
		regex = "";
	}
	
	public RegisterResult(int inId,boolean inReg,int inStatus,String inMessage,String inRegex) {
		id = inId; registered = inReg; status = inStatus;message = inMessage; regex = inRegex;
	}
	
	public void setValues(int inId,boolean inReg,int inStatus,String inMessage,String inRegex){
		id = inId;
		registered = inReg;
		status = inStatus;
		message = inMessage;
		regex = inRegex;
	}
	
}
