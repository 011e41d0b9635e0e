/*
 * Pairs a code with a name like Region; toString returns only the name, so string conversion hides
 * the code.
 */
package com.milavia.library.models;

public class Speciality{
	
	int Code;
	String Name;
		
	public Speciality(int inCode,String inName) {
		Code = inCode;
		Name = inName;
	}
	public String toString(){
		return Name;
	}		
}
