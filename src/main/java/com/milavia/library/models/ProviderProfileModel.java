/*
 * Holds a provider's profile and carries it through Java serialization and Android Parcel.
 * Languages, specialties and degrees exist both as transient lists and as comma-joined strings:
 * the get...String methods join a list into its string, and the from...String methods split the
 * string back into a list. Both write paths join first, so the strings sent match the lists, and
 * Java deserialization splits afterwards to rebuild the lists. Java serialization also sends the
 * Canned list by hand after the default fields, while a Parcel carries only a fixed subset of
 * fields in a fixed order.
 */
package com.milavia.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ProviderProfileModel implements Serializable,Parcelable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Values for status; HrStatusNone equals the field's starting value of -1.
	 */
	public static final int HrStatusNone = -1;
	public static final int HrStatusAwaitingApproval = 0;
	public static final int HrStatusApproved = 1;
	
	// status 0 means it's pending HR approval. 1 means approved.
	public int status = -1;
	
	/**
	 * Stays -1 until set, and is not among the fields a Parcel carries.
	 */
	public int docId = -1;
	
	public String firstName;
	public String lastName;
	public String countryReg;
	public String stateReg;
	public String streetAddress;
	public String city;
	public String state;
	public String zipCode;
	public String providerNumber;
	public String country;
	public String deviceToken;
	public String password;
	public String deviceId;
	public String rating;
	public int QuesAnswer;
	public String bio;
	public String image;
	public String phone;
	public String email;
	public String medical;
	public boolean acceptSystemClients;
	public boolean personlyInvited;
	public float priceSet;
	
	/**
	 * These three strings are what serialization and Parcel carry; the transient lists below hold
	 * the same data and only agree with them after a from...String or get...String call.
	 */
	public String Language = "";
	public String Specialty = "";
	public String Degree = "";
	public transient ArrayList<String> Languages = new ArrayList<String>();
	public transient ArrayList<String> Specialties = new ArrayList<String>();
	public transient ArrayList<String> Degrees = new ArrayList<String>();
	
	/**
	 * Transient, so default serialization skips it and writeObject writes it by hand.
	 */
	public transient ArrayList<String> Canned = new ArrayList<String>();
	 
	public ProviderProfileModel(){}
	
	public ProviderProfileModel(Parcel in){
        readFromParcel(in);
    }
	/**
	 * Joining first makes the default-written Language, Specialty and Degree strings reflect the
	 * current lists.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {			
		getLanguagesString();
		getSpecialityString();
		getDegreesString();
		
		out.defaultWriteObject();
		//save the Canned
		out.writeInt(Canned.size());
		for (int i=0;i<Canned.size();++i) 
			out.writeObject(Canned.get(i));
		
			
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {	
		in.defaultReadObject();
		
		// Field initializers don't run on deserialization, so the transient lists are null at this
		// point; each from call creates its list afresh from the string just read.
		fromLanguagesString();
		fromSpecialityString();		
		fromDegreesString();		
		//read the Canned
		Canned = new ArrayList<String>();
		// Canned is recreated just above for the same reason; the count and the elements are read
		// in the order writeObject wrote them.
		int nSize = in.readInt();
		for (int i=0;i<nSize;++i) 
			Canned.add((String)in.readObject());	
		
	}
	/**
	 * Splits on commas and trims each part, so "English, French" becomes ["English", "French"]. A
	 * null or empty string leaves an empty list, and a value containing a comma comes back as two
	 * entries.
	 */
	public void fromLanguagesString(){
		Languages = new ArrayList<String>();
		
		if ((Language != null) && (Language.compareTo("") != 0)){
			String langs[] = Language.split(",");					
				for (String val:langs){
					Languages.add(val.trim());
				}
		}					
	}
	
	
	/**
	 * Overwrites Language with the join, using ", " between items: ["English", "French"] gives
	 * "English, French" and an empty list gives "". A value assigned straight to Language is lost
	 * here unless fromLanguagesString ran first.
	 */
	public String getLanguagesString(){
		Language = "";
		int i=0;
		for (String val:Languages){			
			if (i != 0){
				Language = Language + ", ";
			}
			Language = Language + val;
			i++;
		}
		return Language;
	}
	/**
	 * Same split-and-trim as fromLanguagesString, applied to Specialty.
	 */
	public void fromSpecialityString(){ 
		Specialties = new ArrayList<String>();
		if ((Specialty != null) && (Specialty.compareTo("") != 0)){
			String specialities[] = Specialty.split(",");					
				for (String val:specialities){
					Specialties.add(val.trim());
				}
		}					
	}	
	/**
	 * Same join as getLanguagesString, overwriting Specialty.
	 */
	public String getSpecialityString(){
		Specialty = "";
		int i=0;
		for (String val:Specialties){			
			if (i != 0){
				Specialty = Specialty + ", ";
			}
			Specialty = Specialty + val;
			i++;
		}
		return Specialty;
	} 
	/**
	 * Same split-and-trim, applied to Degree.
	 */
	public void fromDegreesString(){
		Degrees = new ArrayList<String>();		
		if ((Degree != null) && (Degree.compareTo("") != 0)){
			String degrees[] = Degree.split(",");					
				for (String val:degrees){
					Degrees.add(val.trim());
				}
		}					
	}
	/**
	 * Same join, overwriting Degree.
	 */
	public String getDegreesString(){
		Degree = "";
		int i=0;
		for (String val:Degrees){			
			if (i != 0){
				Degree = Degree + ", ";
			}
			Degree = Degree + val;
			i++;
		}
		return Degree;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The joined strings are what gets written, so they are joined from the lists here, as
		// writeObject does.
		getDegreesString();
		getLanguagesString();
		getSpecialityString();
		
		// Ten fields, written in this exact order, which readFromParcel must read back in the same
		// order; every field left out, such as docId, email or Canned, keeps its declared default
		// in an instance built from a Parcel.
		dest.writeInt(status);
	    dest.writeString(firstName);
	    dest.writeString(lastName);
		dest.writeString(image);
		dest.writeString(bio);
		dest.writeString(rating);
		dest.writeInt(QuesAnswer);
		dest.writeString(Degree);
		dest.writeString(Language);
		dest.writeString(Specialty);
	}
	/**
	 * Android looks up this static field to rebuild instances from a Parcel, through the Parcel
	 * constructor, and to allocate typed arrays of them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProviderProfileModel createFromParcel(Parcel in) {
            return new ProviderProfileModel(in);
        }

        public ProviderProfileModel[] newArray(int size) {
            return new ProviderProfileModel[size];
        }
	};
	private void readFromParcel(Parcel in) {
		
		status = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        image = in.readString();
        bio = in.readString();
        rating = in.readString();
        QuesAnswer = in.readInt(); 
        Degree = in.readString();
		Language = in.readString();
		Specialty = in.readString();
	}
}
