/*
 * Describes a provider: id, names, speciality, degrees, image, language and online state.
 */
package com.milavia.library.models;

public class DocDetails {
	
	public boolean isOnline = false;
	/**
	 * Transient like Status, so BaseModelManager.load skips them.
	 */
	public static final transient int StatusOnline  = 1;
	public  static final transient int StatusAway = 3;
	public  static final transient int StatusBusy = 2;
	public  static final transient int StatusOffLine = 0;
	/**
	 * Starts as StatusOnline; only the six-argument constructor derives it from isOnline, so the
	 * other constructors leave it online while isOnline is false.
	 */
	public transient int Status = StatusOnline;
	public int docId = -1;
	public String firstName;
	public String lastName;
	public String speciality;
	public String degrees;
	public String image;
	public String language;
	
	
	
	public DocDetails()
	{
		
	}
	
	public DocDetails(String fname, String lname, String spec, String deg, String img)
	{
		firstName = fname;
		lastName = lname;
		speciality = spec;
		degrees = deg;
		image = img;
	}
	
	public DocDetails(int id, String fname, String lname, String spec, String deg, boolean online)
	{
		docId = id;
		firstName = fname;
		lastName = lname;
		speciality = spec;
		degrees = deg;
		isOnline = online;
		Status = isOnline ? StatusOnline : StatusOffLine;
	}
	
	

}
