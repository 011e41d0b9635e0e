package com.milavia.library.models;

public class Pharmacy {
	
	/**
	 * Values for type. These are boxed Integers, so compare them with equals rather than ==.
	 */
	public static final Integer TypePharmacy = 0;
	public static final Integer TypePhysician = 1;
	
	/**
	 * cDate is kept as the raw string passed in and is never parsed here.
	 */
	public Pharmacy(int inCode,String inName,String inAdd,String inPhone,String inSite,String inMail,double inLat,double inLon,String inDate,int inType){
		code = inCode;
		name = inName;
		address = inAdd;
		phone = inPhone;
		website = inSite;
		email = inMail;
		latitude = inLat;
		longitude = inLon;
		cDate = inDate;
		type = inType;
	}
		
		/**
		 * The constructor does not set index or distance, so they stay -1 until a caller fills
		 * them; distance -1 reads as "no GPS data".
		 */
		public int index = -1;
		public Double distance = new Double(-1);
		public int code;
		public String name;
		public String address;
		public String phone;
		public String website;
		public String email;
		public double latitude;
		public double longitude;
		public String cDate;
		public Integer type;
		
}
