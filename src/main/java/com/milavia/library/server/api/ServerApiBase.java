/*
 * Abstract base for IServerApi implementations that defines none of its methods. It holds
 * package-visible fields typed to the lists the getters return, plus one HTTP client and context
 * per instance.
 */
package com.milavia.library.server.api;

import com.milavia.library.models.HealthReminder;
import com.milavia.library.models.Language;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.models.Question;
import com.milavia.library.models.Region;
import com.milavia.library.models.Speciality;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class ServerApiBase implements IServerApi {

	ArrayList<Pharmacy> _pharmacies;
	ArrayList<Language> _languages;
	ArrayList<Region> _regions;
	ArrayList<Speciality> _specialities;
	ArrayList<HealthReminder> _healthReminders;
	String _disclaimer;
	
	
	Question _question;
	
	
	/**
	 * Created when the instance is constructed and shared by every request made through that
	 * instance.
	 */
	HttpClient httpclient=new DefaultHttpClient();
	HttpContext localContext = new BasicHttpContext();
	
	
}
