/*
 * Pairs a code with a name; toString returns only the name, so any string conversion shows the
 * name and hides the code.
 */
package com.milavia.library.models;

public class Region {
	
	int Code;
	String Name;
		
	public Region(int inCode,String inName) {
		Code = inCode;
		Name = inName;
	}
	
	public String toString(){
		return Name;
	}		
}
