/*
 * Describes a colleague's profile. Languages, specialties and degrees are kept both as one
 * comma-separated string and as lists, with methods that split the string into the list and join
 * the list back.
 */
package com.milavia.library.models;

import java.util.ArrayList;
import java.util.List;

public class ColleagueProfileModel {
	
	public String Name;
	public String Email;
	public int docId;
	public String Bio;
	public int QuestionsAnswered;
	public String Image;
	public String Rating;
	public String Language;
	public String Specialty;
	public String Degree;

	
	/**
	 * Transient members, the static constants included, are skipped by BaseModelManager.load, so
	 * they keep the values set here.
	 */
	public transient boolean Friend = false;
	public static final transient int StatusOnline  = 1;
	public  static final transient int StatusAway = 3;
	public  static final transient int StatusBusy = 2;
	public  static final transient int StatusOffLine = 0;
	public transient int Status = StatusOnline;
	
	public List<String> Languages = new ArrayList<String>();
	public List<String> Specialties = new ArrayList<String>();
	public List<String> Degrees = new ArrayList<String>();
	
	
	/**
	 * Joins with ", ", so ["English", "French"] gives "English, French"; an empty list gives an
	 * empty string.
	 */
	public String getLanguagesString() {
		String typeStr = "";
		for (int i = 0; i < Languages.size(); i++) {
			String val = Languages.get(i);
			if (i != 0)
				typeStr += ", ";
			typeStr += val;
		}
		return typeStr;
	}
	
	public void fromLanguageString() {
		// Replaces the list even when Language is null or empty, leaving it empty.
		Languages = new ArrayList<String>();
		if (Language == null || Language.compareTo("") == 0)
			return;
		// Splits on a bare comma without trimming, so "English, French" gives "English" and "
		// French", with the leading space kept.
		String[] tmpLanguages = Language.split(",");
		for (String val : tmpLanguages) {
			Languages.add(val);
		}
	}
	
	public void fromSpecialityString() {
		Specialties = new ArrayList<String>();
		if (Specialty == null || Specialty.compareTo("") == 0)
			return;
		String[] tmpSpeciality = Specialty.split(",");
		for (String val : tmpSpeciality) {
			Specialties.add(val);
		}
	}
	
	public String getSpecialityString() {
		String typeStr = "";
		for (int i = 0; i < Specialties.size(); i++) {
			String val = Specialties.get(i);
			if (i != 0)
				typeStr += ", ";
			typeStr += val;
		}
		return typeStr;
	}

	public String getDegreesString() {
		String typeStr = "";
		for (int i = 0; i < Degrees.size(); i++) {
			String val = Degrees.get(i);
			if (i != 0)
				typeStr += ", ";
			typeStr += val;
		}
		return typeStr;
	}
	
	public void fromDegreeString() {
		Degrees = new ArrayList<String>();
		if (Degree == null || Degree.compareTo("") == 0)
			return;
		String[] tmpDegrees = Degree.split(",");
		for (String val : tmpDegrees) {
			Degrees.add(val);
		}
	}
}
