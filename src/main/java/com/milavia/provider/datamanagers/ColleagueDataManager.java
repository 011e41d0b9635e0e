/*
 * Keeps an in-memory table of colleague profiles keyed by email and fills it at construction with
 * fifty generated entries. Private queries return the whole set or only the profiles marked as
 * friends.
 */
package com.milavia.provider.datamanagers;

import android.content.Context;

import com.milavia.library.datamanagers.DataManagerBase;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.server.api.IServerApi;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ColleagueDataManager  extends DataManagerBase {
	public static final String TAG = "ColleagueDataManager";
	/**
	 * Keyed by each profile's Email, so a second profile with the same email replaces the first.
	 * Hashtable rejects null keys and values.
	 */
	Hashtable<String, ColleagueProfileModel> 			_colleagues 	= new Hashtable<String, ColleagueProfileModel>();
	
	public ColleagueDataManager(Context ctx, IServerApi serverApi) {
		super(ctx, serverApi);
	
		// TMP: add tmp colleagues
		tmpAddColleagues();
	}



	// TMP: add fake colleagues
	public void tmpAddColleagues() {
		// Each index yields distinct values, so all fifty entries survive. For example, i=7 gives
		// "Name 7", "Email 7", rating "7" and 7 questions answered.
		for(int i=0; i<50; i++) {
			ColleagueProfileModel model = new ColleagueProfileModel();
			
			model.Name 				= "Name " + String.valueOf(i);
			model.Email 			= "Email " + String.valueOf(i);;
			model.Bio					= "Bio " + String.valueOf(i);
			model.Degrees.add("Deg " + String.valueOf(i));
			model.Languages.add("Lan " + String.valueOf(i));
			model.Specialties.add("Specialty " + String.valueOf(i));
			model.QuestionsAnswered 	= i;
			model.Rating		 		= String.valueOf(i);
			model.Status				= ColleagueProfileModel.StatusOnline;
			
			_colleagues.put(model.Email, model);
		}
	}
	
    //*************************************************************
    // QUERY FUNCTIONS
    //*************************************************************	
	private ColleagueProfileModel getColleague(String Id) {
		// The id is looked up as an email key, and the result is null when nothing matches.
		return(_colleagues.get(Id));
	}

	private ArrayList<ColleagueProfileModel>  getFriendColleagues() {
		ArrayList<ColleagueProfileModel> colleagues = new ArrayList<ColleagueProfileModel>();
		ColleagueProfileModel curr;
		
		// Hashtable enumeration order is unspecified, so the list order does not follow insertion
		// order. The list holds the same model objects as the table.
		Enumeration<ColleagueProfileModel> enumer = _colleagues.elements();
		while (enumer.hasMoreElements()) {
			curr = enumer.nextElement();
			if (curr.Friend) 
				colleagues.add(curr);
		}
				
		return(colleagues);
	}
	
	private ArrayList<ColleagueProfileModel> getAllColleagues() {
		ArrayList<ColleagueProfileModel> colleagues = new ArrayList<ColleagueProfileModel>();
	
		// A fresh list is built on each call, so callers can change it without touching the table.
		Enumeration<ColleagueProfileModel> enumer = _colleagues.elements();
		while (enumer.hasMoreElements()) 
			colleagues.add(enumer.nextElement());
				
		return(colleagues);
	}
	
    //******************************************************
    // DATA OPERATIONS
    //******************************************************
	@Override
	public boolean save() {
		// The table is not written anywhere, and the call reports false.
		boolean success = false;
		
		return (success);
	}

	@Override
	public void load() {
		
	}

	@Override
	public void update(Object model) {
		
	}
	

}
