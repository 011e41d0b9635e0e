/*
 * Carries an operation's outcome: a success flag, an optional title and message to show, and an
 * arbitrary payload.
 */
package com.milavia.library.models;

public class ApiResult 
{
	public boolean success = false;
	public boolean showMessage = false;
	public String title = "";
	public String message = "";
	public Object data = null;
	
	public ApiResult()
	{
		
	}
	
	public ApiResult(boolean inSuccess, boolean inShowMessage, String inTitle, String msg, Object inData)
	{
		success = inSuccess;
		showMessage = inShowMessage;
		title = inTitle;
		message = msg;
		data = inData;
	}
	
	public void setData(boolean inSuccess, boolean inShowMessage, String inTitle, String msg, Object inData)
	{
		success = inSuccess;
		showMessage = inShowMessage;
		title = inTitle;
		message = msg;
		data = inData;
	}
	
	/**
	 * Short form for results without a user message: it clears showMessage and resets title and
	 * message to empty strings.
	 */
	public void setData(boolean inSuccess, Object inData)
	{
		success = inSuccess;
		showMessage = false;
		title = "";
		message = "";
		data = inData;
	}

}
