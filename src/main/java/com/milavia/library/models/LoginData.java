/*
 * Bundles an email, a password and a device id, set together by the constructor and kept in public
 * fields that stay writable.
 */
package com.milavia.library.models;

public class LoginData {
	
	public LoginData(String inMail,String inPass,String inDeviceId){
		email = inMail;
		password = inPass;
		deviceId = inDeviceId;
	}
	public String email;
	public String password;
	public String deviceId;
}
