/*
 * Implements the server API over HTTP POST: each public method packs its arguments into form
 * fields, posts them to a named PHP service under the base URL, parses the JSON reply and maps it
 * onto model objects. Every form request goes through execute, which is synchronized and reuses
 * the inherited httpclient and localContext, so calls on one instance run one at a time and share
 * that context; uploadFile alone uses executeMulti, which builds a fresh client for a multipart
 * body. Replies mostly share one shape: a boolean success plus a message that is a string, an
 * object or an array. Exceptions raised during a request or while parsing are caught inside each
 * method and become default return values (empty lists, -1, false, empty strings or partly filled
 * results), so callers never see them. Regions, specialities, health reminders and pharmacies are
 * cached in inherited fields after the first call, and the disclaimer is cached once it is
 * non-empty.
 */
package com.milavia.library.server.api;

import android.util.Log;

import com.milavia.library.datamanagers.CustomParams;
import com.milavia.library.models.ApiResult;
import com.milavia.library.models.ChatModel;
import com.milavia.library.models.ChatQuestion;
import com.milavia.library.models.ChatRequest;
import com.milavia.library.models.ClientDetails;
import com.milavia.library.models.ClientProfile;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.Degree;
import com.milavia.library.models.DocDetails;
import com.milavia.library.models.Doctor;
import com.milavia.library.models.HealthReminder;
import com.milavia.library.models.HighScore;
import com.milavia.library.models.Language;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.OpenChat;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.Question;
import com.milavia.library.models.Region;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.models.Score;
import com.milavia.library.models.Speciality;
import com.milavia.library.util.HttpResponseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON-over-HTTP implementation of the ServerApiBase contract; all methods read and write the
 * cache fields and HTTP objects it inherits, so one instance is meant to be shared across calls.
 */
public class ServerApiJson extends ServerApiBase
{
	private static final String TAG = "ServerApiJson";

	/**
	 * Base address that every service name is appended to by plain string concatenation, so it
	 * must already end with the path separator the services expect.
	 */
	String _url;
	
	/**
	 * The only public way to build an instance; the url given here prefixes every request made by
	 * execute and executeMulti.
	 */
	public ServerApiJson(String url)
	{
		_url = url;
	}
	
	/**
	 * Keeps outside code from building an instance with no base address, which would leave _url
	 * null and make every request target "null" followed by the service name.
	 */
	private ServerApiJson()
	{
		
	}

    /**
     * Fetches a free-text about message; returns the empty string if the request, the JSON parse
     * or either key lookup throws.
     */
    @Override
    public String getAbout()
    {
        String about = "";

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "getAbout.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            // getBoolean throws when the key is absent, so although the flag is not otherwise
            // used, a reply without success still ends in the catch block and leaves about empty.
            boolean success = rootObj.getBoolean("success");
            about = rootObj.getString("message");

        }
        catch (Exception ex)
        {
        }

        return about ;
    }
    /**
     * Registers a client from a full profile, or re-sends an existing one when profile.UserId is
     * set, and reports the outcome in a RegisterResult whose fields are filled step by step from
     * the reply.
     */
    @Override
	public RegisterResult createUser(ClientProfile profile)
	{
		RegisterResult result = new RegisterResult();

		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // -1 marks a profile the server has not seen yet; any other id is posted and copied into
        // result.id first, so that id survives even if the request later fails.
        if(profile.UserId != -1)
        {
            postParameters.add(new BasicNameValuePair("userId", String.valueOf(profile.UserId)));
            result.id = profile.UserId;
        }

		postParameters.add(new BasicNameValuePair("name", profile.Name));
		postParameters.add(new BasicNameValuePair("email", profile.Email));
		postParameters.add(new BasicNameValuePair("gender", profile.Gender));
		postParameters.add(new BasicNameValuePair("password", profile.Password));
        postParameters.add(new BasicNameValuePair("dob", profile.DOB));
		postParameters.add(new BasicNameValuePair("secondLang", profile.Language));
		postParameters.add(new BasicNameValuePair("phoneNumber", profile.Phone));
        postParameters.add(new BasicNameValuePair("height", profile.Height));
        postParameters.add(new BasicNameValuePair("weight", profile.Weight));
        postParameters.add(new BasicNameValuePair("waist", profile.Waist));
        postParameters.add(new BasicNameValuePair("pastDiagnois", profile.Diagnosis));
        postParameters.add(new BasicNameValuePair("myMadication", profile.Medication));
        postParameters.add(new BasicNameValuePair("deviceId", profile.deviceId));

		try
		{
			// Shares the insertUsers2.php endpoint with the three-argument overload below; only
			// the set of posted fields differs.
			String jsonstr = this.execute(postParameters, "insertUsers2.php");
			JSONObject rootObj = new JSONObject(jsonstr);
			result.registered = rootObj.getBoolean("success");
            // On success the server's userId replaces any preset id, so after a successful call
            // result.id always holds the id the server returned.
            if(result.registered)
            {
                result.id = rootObj.getInt("userId");
            }
            // On failure the reply must carry status and message; a reply missing status throws
            // before message is read, leaving message set to the exception text instead.
            if (!result.registered)
            {
                result.status = rootObj.getInt("status");
                // Only a status equal to RegisterResult.RegisterResultStrength is expected to come
                // with reg_ex_java, so the regex is read in that case alone and stays at its
                // default otherwise.
                if(result.status == RegisterResult.RegisterResultStrength)
                {
                    result.regex = rootObj.getString("reg_ex_java");
                }
                result.message = rootObj.getString("message");
            }

		}catch (Exception ex)
		{
            // Any exception, whether network, parse or a missing key, puts its text in
            // result.message while keeping whatever fields were already set, so registered may be
            // true with message also filled if a later key lookup failed.
            result.message = ex.getMessage();
		}

		return result ;

	}



    /**
     * Lightweight registration with only name, email and device id, posted to the same endpoint as
     * the full-profile overload.
     */
    @Override
    public RegisterResult createUser(String name, String email, String deviceId)
    {
        RegisterResult result = new RegisterResult();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("name", name));
        postParameters.add(new BasicNameValuePair("email", email));
        postParameters.add(new BasicNameValuePair("deviceId", deviceId));

        try
        {
            String jsonstr = this.execute(postParameters, "insertUsers2.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            result.registered = rootObj.getBoolean("success");
            if(result.registered)
            {
                result.id = rootObj.getInt("userId");
            }
            if (!result.registered)
            {
                // Unlike the full-profile overload, the status is only compared here and is never
                // stored in result.status, so callers see its default value.
                if(rootObj.getInt("status") == RegisterResult.RegisterResultStrength)
                {
                    result.regex = rootObj.getString("reg_ex_java");
                }
                result.message = rootObj.getString("message");
            }

        }catch (Exception ex)
        {
            result.message = ex.getMessage();
        }

        return result ;
    }
	/**
	 * Posts every profile field with the user id and returns the server's success flag; false is
	 * returned both when the server refuses and when the call throws.
	 */
	@Override
	public  boolean updateUser(ClientProfile profile)
	{
		boolean result = false;

		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("userId", String.valueOf(profile.UserId)));
		postParameters.add(new BasicNameValuePair("name", profile.Name));
		postParameters.add(new BasicNameValuePair("email", profile.Email));
		postParameters.add(new BasicNameValuePair("gender", profile.Gender));
		postParameters.add(new BasicNameValuePair("password", profile.Password));
        postParameters.add(new BasicNameValuePair("dob", profile.DOB));
		postParameters.add(new BasicNameValuePair("secondLang", profile.Language));
		postParameters.add(new BasicNameValuePair("phoneNumber", profile.Phone));
        postParameters.add(new BasicNameValuePair("height", profile.Height));
        postParameters.add(new BasicNameValuePair("weight", profile.Weight));
        postParameters.add(new BasicNameValuePair("waist", profile.Waist));
        postParameters.add(new BasicNameValuePair("pastDiagnois", profile.Diagnosis));
        postParameters.add(new BasicNameValuePair("myMadication", profile.Medication));

		try
		{
			// The service name is used exactly as written; it must match the server script name
			// character for character.
			String jsonstr = this.execute(postParameters, "updatetUser.php");
			JSONObject rootObj = new JSONObject(jsonstr);

			result = rootObj.getBoolean("success");

		}catch (Exception ex)
		{
			//TODO error result
		}

		return result;
	}
	
	@Override
	public ClientProfile getClientProfile(int userId)
	{
        ClientProfile profile = new ClientProfile();

		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

		try
		{
		    String jsonstr = this.execute(postParameters, "getClientProfile.php");

		} catch (Exception ex)
		{
			//TODO error result
		}

        return profile;
	}

    /**
     * Registers or updates a provider; like createUser, a docId of -1 means a new record and any
     * other value is posted so the existing record is targeted.
     */
    @Override
    public RegisterResult createDoc(ProviderProfileModel profile)
    {
        RegisterResult result = new RegisterResult();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();


        if(profile.docId != -1)
        {
            postParameters.add(new BasicNameValuePair("docId", String.valueOf(profile.docId)));
            // Preset so the caller gets back the id it supplied even though the success branch
            // below only reads docId for new records.
            result.id = profile.docId;
        }

        postParameters.add(new BasicNameValuePair("firstName", profile.firstName));
        postParameters.add(new BasicNameValuePair("lastName", profile.lastName));
        postParameters.add(new BasicNameValuePair("email", profile.email));
        postParameters.add(new BasicNameValuePair("bio", profile.bio));
        postParameters.add(new BasicNameValuePair("deviceId", profile.deviceId));
        postParameters.add(new BasicNameValuePair("image", profile.image));
        postParameters.add(new BasicNameValuePair("password", profile.password));

        // Degree, language and speciality collections are flattened into single strings by the
        // model before posting; getDocProfile reverses this with the from...String methods.
        postParameters.add(new BasicNameValuePair("degree", profile.getDegreesString()));
        postParameters.add(new BasicNameValuePair("language", profile.getLanguagesString()));
        postParameters.add(new BasicNameValuePair("specialty", profile.getSpecialityString()));
        postParameters.add(new BasicNameValuePair("phone", profile.phone));
        postParameters.add(new BasicNameValuePair("medical", profile.medical));
        postParameters.add(new BasicNameValuePair("stateReg", profile.stateReg));


        try
        {
            // Provider endpoints live under the doc/ prefix, so the final address becomes _url
            // plus this relative path.
            String jsonstr = this.execute(postParameters, "doc/insertUsers.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            result.registered = rootObj.getBoolean("success");
            // The server's docId is only taken for new records; for an update the preset id stands
            // even if the reply also carries one.
            if(result.registered && profile.docId == -1)
            {
                result.id = rootObj.getInt("docId");
            }
            if (!result.registered)
            {
                result.status = rootObj.getInt("status");
                if(result.status == RegisterResult.RegisterResultStrength)
                {
                    result.regex = rootObj.getString("reg_ex_java");
                }
                result.message = rootObj.getString("message");
            }
        }catch (Exception ex)
        {
            result.message = ex.getMessage();
        }

        return result ;
    }
	/**
	 * Client-side view of a provider profile, which reads fewer fields than getDocProfile (no
	 * email, phone or registration data); on any failure the method returns an empty or partly
	 * filled model.
	 */
	@Override
	public ProviderProfileModel clientGetDocProfile(int docId)
    {
        ProviderProfileModel profile = new ProviderProfileModel();

		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

		try
		{
		    String jsonstr = this.execute(postParameters, "getDocProfile.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
            // The profile arrives as an object under message rather than at the top level.
            JSONObject jsonObj = rootObj.getJSONObject("message");

           // A second fresh model replaces the one made at the start, so a failure on any later
           // key leaves this model partly filled in the order the lines run.
           profile = new ProviderProfileModel();
           profile.docId = docId;
            profile.firstName = jsonObj.getString("firstName");
            profile.lastName = jsonObj.getString("lastName");
            profile.priceSet = jsonObj.getInt("priceSet");
            profile.bio = jsonObj.getString("bio");
            profile.image = jsonObj.getString("image");
            profile.Degree = jsonObj.getString("degree");
            profile.Language = jsonObj.getString("language");
            profile.Specialty = jsonObj.getString("specialty");
            // The raw strings must be assigned before these calls, since each from...String method
            // rebuilds its collection from the matching string field.
            profile.fromDegreesString();
            profile.fromLanguagesString();
            profile.fromSpecialityString();
            profile.QuesAnswer = jsonObj.getInt("QuesAnswer");
            profile.rating = jsonObj.getString("rating");

		} catch (Exception ex)
		{
			// Failures are absorbed here; the caller receives whatever was filled before the
			// exception.
			String msg = ex.getMessage();
		}

        return profile;
	}

    /**
     * Provider's own full profile from the doc/ endpoint, including contact, registration, pricing
     * and invitation data, with the same partial-fill behaviour on failure.
     */
    @Override
    public ProviderProfileModel getDocProfile(int docId)
    {
        ProviderProfileModel profile = new ProviderProfileModel();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getDocProfile.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
            JSONObject jsonObj = rootObj.getJSONObject("message");

            profile = new ProviderProfileModel();
            profile.docId = docId;
            profile.firstName = jsonObj.getString("firstName");
            profile.lastName = jsonObj.getString("lastName");
            profile.email = jsonObj.getString("email");
            profile.phone = jsonObj.getString("phone");
            profile.medical = jsonObj.getString("medical");
            profile.stateReg = jsonObj.getString("stateReg");
            profile.priceSet = jsonObj.getInt("priceSet");
            profile.providerNumber = jsonObj.getString("providerNumber");
            // The server sends this flag as an integer; only the value 1 turns acceptSystemClients
            // on, so 0 or any other number leaves it off.
            profile.acceptSystemClients = (jsonObj.getInt("personlyInvited") == 1);
            profile.bio = jsonObj.getString("bio");
            profile.image = jsonObj.getString("image");
            profile.Degree = jsonObj.getString("degree");
            profile.Language = jsonObj.getString("language");
            profile.Specialty = jsonObj.getString("specialty");
            profile.fromDegreesString();
            profile.fromLanguagesString();
            profile.fromSpecialityString();
            profile.QuesAnswer = jsonObj.getInt("QuesAnswer");
            profile.rating = jsonObj.getString("rating");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return profile;
    }

    /**
     * Downloads the language list on every call with no caching, unlike regions and specialities;
     * each entry's code and Title become one Language, in server order.
     */
    @Override
	public ArrayList<Language> getLanguages()
    {
        ArrayList<Language> languages = new ArrayList<Language>();

        try
        {
            String jsonstr = this.execute(new ArrayList<NameValuePair>() , "getlanguage.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for(int  i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);
                Language lang = new Language(jsonObj.getInt("code"), jsonObj.getString("Title"));
                languages.add(lang);
            }

        }catch (Exception ex)
        {
        }

        return languages;
    }

	/**
	 * Lazily loads regions into the inherited _regions cache; every later call returns the same
	 * list object without another request.
	 */
	@Override
	public ArrayList<Region> getRegions()
    {
        if(_regions == null)
        {
            // The list is assigned before the request, so if the download throws, the empty or
            // partial list stays cached and later calls return it without fetching again.
            _regions = new ArrayList<Region>();

            try
            {
                String jsonstr = this.execute(new ArrayList<NameValuePair>() , "getregion.php");

                JSONObject rootObj = new JSONObject(jsonstr);
                boolean success = rootObj.getBoolean("success");

                JSONArray entries = rootObj.getJSONArray("message");
                for(int  i = 0 ; i < entries.length() ; ++i)
                {
                    JSONObject jsonObj = entries.getJSONObject(i);
                    Region region = new Region(jsonObj.getInt("code"), jsonObj.getString("Title"));

                    _regions.add(region);
                }

            }catch (Exception ex)
            {
            }
        }

        return _regions;
    }

	/**
	 * Same lazy caching as getRegions, into the inherited _specialities list; a failed first fetch
	 * leaves an empty or partial list that is never refetched.
	 */
	@Override
	public ArrayList<Speciality> getSpecialities()
	{
        if(_specialities == null)
        {
            _specialities = new ArrayList<Speciality>();

            try
            {
                String jsonstr = this.execute(new ArrayList<NameValuePair>() , "getspecialty.php");

                JSONObject rootObj = new JSONObject(jsonstr);
                boolean success = rootObj.getBoolean("success");

                JSONArray entries = rootObj.getJSONArray("message");
                for(int  i = 0 ; i < entries.length() ; ++i)
                {
                    JSONObject jsonObj = entries.getJSONObject(i);

                    Speciality speciality = new Speciality(jsonObj.getInt("code"), jsonObj.getString("Title"));

                    _specialities.add(speciality);
                }

            }catch (Exception ex)
            {

            }
        }

        return _specialities;
	}

    /**
     * Fetches degrees fresh on every call into a local list; nothing is cached, so each caller
     * gets its own list.
     */
    @Override
    public ArrayList<Degree> getDegrees()
    {
        ArrayList<Degree> deg = new ArrayList<Degree>();

        try
        {
            String jsonstr = this.execute(new ArrayList<NameValuePair>() , "getdegree.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for(int  i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Degree degree = new Degree(jsonObj.getInt("code"), jsonObj.getString("Title"));

                deg.add(degree);
            }

        }catch (Exception ex)
        {

        }

        return deg;
    }

    /**
     * Returns the cached disclaimer, fetching it while the cache is null or empty; unlike the list
     * caches, a failed fetch leaves the cache unset, so the next call tries again.
     */
    @Override
	public String getDisclaimer()
    {
        if(_disclaimer == null || _disclaimer.compareTo("") == 0)
        {
            try
            {
                String jsonstr = this.execute(new ArrayList<NameValuePair>(), "getdisclaimer.php");

                JSONObject rootObj = new JSONObject(jsonstr);
                boolean success = rootObj.getBoolean("success");

                // Only a successful reply fills the cache; a reply with success false leaves
                // _disclaimer as it was, which may be null.
                if(success)
                {
                    _disclaimer = rootObj.getString("message");
                }

            } catch (Exception ex)
            {

            }
        }

        return _disclaimer;
    }

	/**
	 * Lazily loads health reminders into the inherited cache, keyed by code with a description; a
	 * failed first fetch leaves an empty or partial list that later calls return.
	 */
	@Override
	public ArrayList<HealthReminder> getHealthReminders()
    {
        if(_healthReminders == null)
        {
            _healthReminders = new ArrayList<HealthReminder>();

            try
            {
                String jsonstr = this.execute(new ArrayList<NameValuePair>(), "gethealthrender.php");

                JSONObject rootObj = new JSONObject(jsonstr);
                boolean success = rootObj.getBoolean("success");

                JSONArray entries = rootObj.getJSONArray("message");
                for (int i = 0; i < entries.length(); ++i)
                {
                    JSONObject jsonObj = entries.getJSONObject(i);
                    HealthReminder healthReminder = new HealthReminder(jsonObj.getInt("code"), jsonObj.getString("description"));

                    _healthReminders.add(healthReminder);
                }
            } catch (Exception ex)
            {

            }
        }

        return _healthReminders;
    }
	
	/**
	 * Asks the server whether a provider is online; this reply carries an integer isOnline rather
	 * than the usual success flag, and false is returned on any failure.
	 */
	@Override
	public boolean isDocOnline(int docId)
	{
		boolean result = false;
		
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
		
		try
		{
	         String jsonstr = this.execute(postParameters, "doc/isdoconline.php");
	         JSONObject rootObj = new JSONObject(jsonstr);
	         int isOnline = rootObj.getInt("isOnline");
	         
	         // Any non-zero value counts as online, so 1, 2 or -1 all give true and only 0 gives
	         // false.
	         if(isOnline == 0)
	        	 result = false;
	         else 
	        	 result = true;
	        
		}catch (Exception ex)
		{
		
		}
		
		return result;
	}

	/**
	 * Sets a provider's online flag and returns the server's success flag, or false if the call
	 * throws.
	 */
	@Override
	public boolean setDocOnline(int docId, boolean isOnline)
	{
		boolean result = false;
		
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
		// The boolean is posted as 1 or 0, the same encoding isDocOnline reads back.
		postParameters.add(new BasicNameValuePair("isOnline", String.valueOf(isOnline == true ? 1 : 0 )));
		
		try
		{
	         String jsonstr = this.execute(postParameters, "doc/setdoconline.php");
	         JSONObject rootObj = new JSONObject(jsonstr);
	         result = rootObj.getBoolean("success");
		}catch(Exception ex)
		{
			
		}
		
        return result;
	}
	
	/**
	 * Client login: status and message are read for every reply, and userId and isPremium only on
	 * success, then all four values are handed to LoginResult.setValues.
	 */
	@Override
	public LoginResult clientLogin(String email, String password)
    {
        LoginResult result = new LoginResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("email", email));
        postParameters.add(new BasicNameValuePair("password", password));
        postParameters.add(new BasicNameValuePair("deviceId", "test"));

        try
        {
            String jsonstr = this.execute(postParameters, "userLogin.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success") ;
            // Both keys are read before success is checked, so a reply missing either one throws
            // and only result.message gets set.
            int status = rootObj.getInt("status");
            String errorMessage = rootObj.getString("message");

            // -1 is passed to setValues as the user id whenever login fails, matching the -1 used
            // elsewhere in this class for an unknown id.
            int userId = -1;
            if(success)
            {
                userId = rootObj.getInt("userId");
                result.isPremium = rootObj.getInt("isPremium");
            }

            result.setValues(userId, success, status ,errorMessage);

        }catch (Exception ex)
        {
            // On an exception setValues is never called, so only message differs from a freshly
            // built LoginResult.
            result.message = ex.getMessage();
        }

        return result ;
	}
	/**
	 * Provider login, same shape as clientLogin but against doc/docLogin.php, with the caller's
	 * device id and docId read as the id on success.
	 */
	@Override
	public LoginResult docLogin(String email, String password, String deviceId)
    {
        LoginResult result = new LoginResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("email", email));
        postParameters.add(new BasicNameValuePair("password", password));
        postParameters.add(new BasicNameValuePair("deviceId", deviceId));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/docLogin.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success") ;
            int status = rootObj.getInt("status");
            String errorMessage = rootObj.getString("message");

            int userId = -1;
            if(success)
            {
                userId = rootObj.getInt("docId");
                result.isPremium = rootObj.getInt("isPremium");
            }

            result.setValues(userId, success, status ,errorMessage);

        }catch (Exception ex)
        {
            result.message = ex.getMessage();
        }

        return result ;
	}
    /**
     * Changes a provider's password; on a refusal the reply is expected to hold status, a
     * validation regex and a message, which fill the returned RegisterResult.
     */
    @Override
    public RegisterResult docUpdatePassword(int docId , String deviceId, String email, String oldPassword, String newPassword, String confirmPassword)
    {
        RegisterResult result = new RegisterResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The id is posted under the generic key Id, shared with the client variant below.
        postParameters.add(new BasicNameValuePair("Id", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("deviceId", deviceId));
        postParameters.add(new BasicNameValuePair("email", email));
        postParameters.add(new BasicNameValuePair("password", oldPassword));
        postParameters.add(new BasicNameValuePair("newPassword", newPassword));
        postParameters.add(new BasicNameValuePair("confirmPassword", confirmPassword));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/updatePassword.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            result.registered = rootObj.getBoolean("success") ;
            if (!result.registered)
            {
                // The status value is discarded, but the read still throws when the key is absent,
                // which skips the regex and message lines.
                rootObj.getInt("status");
                // Read before message, so a refusal without reg_ex_java throws and leaves
                // result.message unset.
                result.regex = rootObj.getString("reg_ex_java");
                result.message = rootObj.getString("message");
            }
        }catch (Exception ex)
        {
            // On an exception the result is returned as it stood; only registered may have been
            // set.
            String error = ex.getMessage();
        }

        return result;
    }
    /**
     * Client counterpart of docUpdatePassword, posting the same six fields to updatePassword.php
     * without the doc/ prefix, with identical parsing.
     */
    @Override
    public RegisterResult clientUpdatePassword(int userId , String deviceId, String email, String oldPassword, String newPassword, String confirmPassword)
    {
        RegisterResult result = new RegisterResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("Id", String.valueOf(userId)));
        postParameters.add(new BasicNameValuePair("deviceId", deviceId));
        postParameters.add(new BasicNameValuePair("email", email));
        postParameters.add(new BasicNameValuePair("password", oldPassword));
        postParameters.add(new BasicNameValuePair("newPassword", newPassword));
        postParameters.add(new BasicNameValuePair("confirmPassword", confirmPassword));

        try
        {
            String jsonstr = this.execute(postParameters, "updatePassword.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            result.registered = rootObj.getBoolean("success") ;
            if (!result.registered)
            {
                rootObj.getInt("status");
                result.regex = rootObj.getString("reg_ex_java");
                result.message = rootObj.getString("message");
            }
        }catch (Exception ex)
        {
            String error = ex.getMessage();
        }

        return result;
    }
	/**
	 * Sets a client's premium flag (posted as 1 or 0); the outcome is not reported to the caller.
	 */
	@Override
	public void setClientPremium(int userId, boolean isPremium)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        postParameters.add(new BasicNameValuePair("isPremium", String.valueOf(isPremium == true ? 1 : 0 )));

        try
        {
            String jsonstr = this.execute(postParameters, "setPremium.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success") ;
        }catch (Exception ex)
        {

        }
	}

    /**
     * Sets a provider's premium flag and returns the pin the server issues on success, or the
     * empty string on refusal or any exception.
     */
    @Override
    public String setDocPremium(int docId, boolean isPremium)
    {
        String pin = "";
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("isPremium", String.valueOf(isPremium == true ? 1 : 0 )));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/setPremium.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            if (success)
            {
                pin = rootObj.getString("pin");
            }
        }catch (Exception ex)
        {

        }
        return pin;
    }
	/**
	 * Lazily loads the pharmacy list into the inherited _pharmacies cache; as with the other list
	 * caches, a failed first fetch leaves an empty or partial list in place.
	 */
	@Override
	public ArrayList<Pharmacy> getPharmacies()
    {
        if(_pharmacies == null)
        {
            _pharmacies = new ArrayList<Pharmacy>();

            try
            {
                String jsonstr = this.execute(new ArrayList<NameValuePair>(), "nearbypharmacy.php");

                JSONObject rootObj = new JSONObject(jsonstr);
                boolean success = rootObj.getBoolean("success");

                JSONArray entries = rootObj.getJSONArray("message");
                for (int i = 0; i < entries.length(); ++i)
                {
                    JSONObject jsonObj = entries.getJSONObject(i);

                    // Every listed key is required per entry; one missing or mistyped key ends the
                    // loop, so only the pharmacies before it are cached.
                    Pharmacy pharm = new Pharmacy(jsonObj.getInt("code"), jsonObj.getString("name"), jsonObj.getString("address"),
                            jsonObj.getString("phone"), jsonObj.getString("website"), jsonObj.getString("email"),
                            jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude") ,jsonObj.getString("cDate"), jsonObj.getInt("type") );

                    // index equals the pharmacy's position in the cached list, e.g. the third
                    // entry added gets index 2, so _pharmacies.get(pharm.index) returns the same
                    // object.
                    pharm.index = _pharmacies.size();
                    _pharmacies.add(pharm);
                }
            } catch (Exception ex)
            {

            }
        }

        return _pharmacies;
    }

    /**
     * Fetches the next quiz question for a user at a given difficulty and stores it in the
     * inherited _question field, which each call replaces.
     */
    @Override
    public Question getQuestion(int userId, int difficulty)
    {
        // The new Question is assigned before the request, so on failure _question and the return
        // value are a blank or partly filled object rather than the previous question.
        _question = new Question();

        try
        {
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            postParameters.add(new BasicNameValuePair("difficulty", String.valueOf(difficulty)));

            String jsonstr = this.execute(postParameters, "getquestion.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            JSONObject jsonObj = rootObj.getJSONObject("message");

            _question.quesId			= jsonObj.getInt("quesId");
            _question.question			= jsonObj.getString("question");
            _question.optionsOne		= jsonObj.getString("optionsOne");
            _question.optionTwo			= jsonObj.getString("optionTwo");
            _question.correctOption		= jsonObj.getString("correctOption");
            _question.difficulty		= jsonObj.getInt("difficulty");
            _question.cdate				= jsonObj.getString("cdate");
            _question.description		= jsonObj.getString("description");

            // number and played are read last; a reply missing them still leaves every earlier
            // field filled.
            _question.number            = jsonObj.getInt("number");
            _question.played            = jsonObj.getInt("played");
        } catch (Exception ex)
        {

        }

        return _question;
    }


    /**
     * Posts a referral of a question by a provider; the reply is parsed only to make a malformed
     * reply reach the catch block, and nothing is returned.
     */
    @Override
    public void refer(int quesId, int docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/refer2.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {

        }
    }


    /**
     * Accepts a referral between two providers; takes the same three ids as the confirm, reject
     * and reject-confirm calls that follow, and differs only in the endpoint.
     */
    @Override
    public void referAccept(int quesId, int docId, int to_docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(to_docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/referAccept.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {

        }
    }


    /**
     * Confirmation step for an accepted referral; like the others, the result is not reported.
     */
    @Override
    public void referAcceptConfirm(int quesId, int docId, int to_docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(to_docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/referAcceptConfirm.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {

        }
    }


    /**
     * Rejects a referral between the provider docId and the provider to_docId.
     */
    @Override
    public void referReject(int quesId, int docId, int to_docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(to_docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/referReject.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {

        }
    }


    /**
     * Confirmation step for a rejected referral.
     */
    @Override
    public void referRejectConfirm(int quesId, int docId, int to_docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(to_docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/referRejectConfirm.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {

        }
    }

    /**
     * Requests a transfer of a question and returns an ApiResult holding the success flag and the
     * question id.
     */
    @Override
    public ApiResult transfer(int quesId)
    {
        ApiResult result = new ApiResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/transfer3.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            // setData is only reached when the reply parses, so on any failure the caller gets an
            // ApiResult in its constructed state.
            result.setData(success, quesId);
        } catch (Exception ex)
        {

        }

        return result;
    }


    /**
     * Records a quiz answer with the play count, posting the correctness flag as 1 or 0; the
     * reply's message object is fetched but not used, and nothing is returned.
     */
    @Override
    public void answerQuestion(int userId, int quesId, String userAnswer, int played, boolean isCorrect)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("userAnswer", userAnswer));
        postParameters.add(new BasicNameValuePair("played", String.valueOf(played)));
        postParameters.add(new BasicNameValuePair("isCorrect", String.valueOf(isCorrect == true ? 1 : 0)));

        try
        {
            String jsonstr = this.execute(postParameters, "doanswer.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONObject jsonObj = rootObj.getJSONObject("message");
        } catch (Exception ex)
        {

        }
    }


    /**
     * Returns the user's quiz score; null when the call throws, and a 0/0 score when the server
     * replies with success false.
     */
    @Override
    public Score getScore(int userId)
    {
        // null remains only on an exception, so a caller can tell a failed request (null) from a
        // user with no score yet (0 and 0).
        Score score = null;

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getscore.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            if (success)
            {
                score = new Score(rootObj.getInt("correct_answer"), rootObj.getInt("incorrect_answer"));
            } else
            {
                score = new Score(0, 0);
            }
        } catch (Exception ex)
        {

        }

        return score;
    }


    /**
     * Fetches the quiz rules text under message; the empty string is returned when anything fails.
     */
    @Override
    public String getRules()
    {
        String rules = "";

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "getRules.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            rules = rootObj.getString("message");

        } catch (Exception ex)
        {
        }

        return rules;
    }


    /**
     * Fetches the rewards text under message; the empty string is returned when anything fails.
     */
    @Override
    public String getRewards()
    {
        String rewards = "";

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "getRewards.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            rewards = rootObj.getString("message");

        } catch (Exception ex)
        {
        }

        return rewards;
    }


    /**
     * Builds the high-score table: collects names and correct-answer counts, sorts them with
     * HighScore's own ordering, then numbers them from 1.
     */
    @Override
    public ArrayList<HighScore> getHighScores()
    {
        ArrayList<HighScore> scores = new ArrayList<HighScore>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "toptenscoresby.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);
                // Each score is created with rank 1 as a placeholder; the real rank is written
                // after sorting, and the count stays a string exactly as the server sent it.
                HighScore score = new HighScore(1, jsonObj.getString("name"), jsonObj.getString("correct_answer"));
                scores.add(score);
            }

            // Ordering is defined by HighScore's compareTo; the ranks below follow whatever order
            // it gives.
            Collections.sort(scores);
            // Ranks are 1-based list positions, so with three sorted entries they become 1, 2 and
            // 3; equal scores still get distinct ranks.
            for(int i = 0 ; i < scores.size() ; ++i)
            {
                scores.get(i).rank = i+1;
            }
        } catch (Exception ex)
        {
            String error = ex.getMessage();
        }

        return scores;
    }



    /**
     * Asks the server to pick a provider for a client question, optionally narrowed by custom
     * filters, an exclusion value, a transfer limit and an existing question id, and returns the
     * match with its prices and product codes.
     */
    @Override
    public ChatRequest getDoctorToChat(CustomParams searchFilters, Integer quesId, Integer maxTransfer, String exclude)
    {
        ChatRequest request = new ChatRequest();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // Filters are posted only when the caller enabled custom search, and each one only when it
        // is non-empty, so an empty field means no restriction rather than a blank match.
        if(searchFilters != null && searchFilters._isCustom)
        {
            if(!searchFilters._pin.equals(""))
            {
                postParameters.add(new BasicNameValuePair("providerPin", searchFilters._pin));
            }

            if(!searchFilters._speciality.equals(""))
            {
                postParameters.add(new BasicNameValuePair("speciality", searchFilters._speciality));
            }

            if(!searchFilters._language.equals(""))
            {
                postParameters.add(new BasicNameValuePair("language", searchFilters._language));
            }


            if(!searchFilters._region.equals(""))
            {
                postParameters.add(new BasicNameValuePair("region", searchFilters._region));
            }
        }



        // The exclude value is posted as given, with no parsing here; null or empty means nothing
        // is excluded.
        if(exclude != null && !exclude.equals(""))
        {
            postParameters.add(new BasicNameValuePair("exclude", exclude));
        }

        // -1 means no transfer limit is posted.
        if(maxTransfer != -1)
        {
            postParameters.add(new BasicNameValuePair("maxTransfer", String.valueOf(maxTransfer)));
        }

        // Both null and -1 mean no existing question, so a new match is requested.
        if(quesId != null && quesId != -1)
        {
            postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        }


        try
        {
            String jsonstr = this.execute(postParameters, "getDoc2.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            request.success = rootObj.getBoolean("success");

            // Success and failure replies carry different keys, and question_type is read in both
            // branches, so a reply must include it either way.
            if(request.success)
            {
                // The price arrives as a double and is narrowed to float; subscribed and
                // unsubscribed are read as integers.
                request.setData(rootObj.getInt("docId"),  rootObj.getInt("subscribed"),  rootObj.getInt("unsubscribed"),  (float)rootObj.getDouble("docPrice"));
                request.subscribed_product = rootObj.getString("subscribed_product");
                request.unsubscribed_product = rootObj.getString("unsubscribed_product");
                request.docPrice_product = rootObj.getString("docPrice_product");
                request.question_type = rootObj.getString("question_type");
                request.credits = rootObj.getInt("credits");
            }else
            {
                request.message = rootObj.getString("message");
                request.status = rootObj.getInt("status");
                request.question_type = rootObj.getString("question_type");
            }

        } catch (Exception ex)
        {
            String s = ex.getMessage();
        }

        return request;
    }


    @Override
    public void getOpenChat()
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "insertchat.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

    }

    /**
     * Returns how many clients a provider handles, read from number; 0 is returned when the call
     * fails.
     */
    @Override
    public int getClientsHandle(int docId)
    {
        int numberOfClients = 0;

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getClientsHandle.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
            numberOfClients = rootObj.getInt("number");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return numberOfClients;
    }
    /**
     * Stores the number of clients a provider handles; the server's answer is not reported.
     */
    @Override
    public void setClientHandle(int docId, int numberOfClients)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("numberofclients", String.valueOf(numberOfClients)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/setClientsHandle.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }
    }

    /**
     * Lists a provider's saved colleagues, mapping each entry to a ColleagueProfileModel with the
     * full name joined from first and last names and the online flag turned into a status
     * constant.
     */
    @Override
    public ArrayList<ColleagueProfileModel> getMyColleagues(int docId)
    {
        ArrayList<ColleagueProfileModel> doctors = new ArrayList<ColleagueProfileModel>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getMycolleague.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for(int i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                ColleagueProfileModel colleague = new ColleagueProfileModel();

                colleague.docId = jsonObj.getInt("docId");
                // First and last names are joined with a single space, e.g. "Ann" and "Lee" become
                // "Ann Lee".
                colleague.Name = jsonObj.getString("firstName") + " " + jsonObj.getString("lastName");
                colleague.Specialty = jsonObj.getString("specialty");

                // Each from...String call runs right after its raw string is set, since it
                // rebuilds the model's collection from that string.
                colleague.fromSpecialityString();

                colleague.Email = jsonObj.getString("email");
                colleague.Bio = jsonObj.getString("bio");
                colleague.Image = jsonObj.getString("image");
                colleague.Rating = jsonObj.getString("rating");
                colleague.Degree = jsonObj.getString("degree");
                colleague.fromDegreeString();
                colleague.Language = jsonObj.getString("language");
                colleague.fromLanguageString();
                colleague.QuestionsAnswered = jsonObj.getInt("QuesAnswer");
                // Only 1 maps to StatusOnline; 0 or any other value maps to StatusOffLine.
                colleague.Status = jsonObj.getInt("isOnline") == 1 ? ColleagueProfileModel.StatusOnline : ColleagueProfileModel.StatusOffLine;

                doctors.add(colleague);
            }

        } catch (Exception ex)
        {
            String error = ex.getMessage();
        }

        return doctors;
    }
    /**
     * Lists all providers except the caller; the full list is requested and the caller's own entry
     * is dropped here.
     */
    @Override
    public ArrayList<ColleagueProfileModel> getDoctorList(int docId)
    {
        ArrayList<ColleagueProfileModel> doctors = new ArrayList<ColleagueProfileModel>();

        // No parameters are posted, since the server returns every provider and filtering happens
        // on the device.
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getdocList.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for(int i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                int id = jsonObj.getInt("docId");
                // Skips the entry whose id equals the caller's docId, so a provider never appears
                // in their own colleague picker.
                if(docId == id)
                    continue;

                ColleagueProfileModel colleague = new ColleagueProfileModel();
                colleague.docId = id;
                colleague.Name = jsonObj.getString("firstName") + " " + jsonObj.getString("lastName");
                colleague.Specialty = jsonObj.getString("specialty");

                colleague.fromSpecialityString();

                colleague.Email = jsonObj.getString("email");
                colleague.Bio = jsonObj.getString("bio");
                colleague.Image = jsonObj.getString("image");
                colleague.Rating = jsonObj.getString("rating");
                colleague.Degree = jsonObj.getString("degree");
                colleague.fromDegreeString();
                colleague.Language = jsonObj.getString("language");
                colleague.fromLanguageString();
                colleague.QuestionsAnswered = jsonObj.getInt("QuesAnswer");
                colleague.Status = jsonObj.getInt("isOnline") == 1 ? ColleagueProfileModel.StatusOnline : ColleagueProfileModel.StatusOffLine;

                doctors.add(colleague);
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return doctors;
    }

    /**
     * Lists all providers in the compact Doctor form, in server order; canHandleClients and
     * personlyInvited are read as booleans and rating as an integer.
     */
    @Override
    public ArrayList<Doctor> getDoctors()
    {
        ArrayList<Doctor> doctors = new ArrayList<Doctor>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        try
        {
            String jsonstr = this.execute(postParameters, "getDoc.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Doctor doc = new Doctor(jsonObj.getInt("docId"), jsonObj.getBoolean("canHandleClients"), jsonObj.getBoolean("personlyInvited"),
                        jsonObj.getString("providerNumber"), jsonObj.getInt("rating"), jsonObj.getInt("priceSet"));
                doctors.add(doc);
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return doctors;
    }


    /**
     * Opens a provider-to-provider opinion thread, or adds to an existing one, and returns the
     * question id the server reports, or -1 on failure.
     */
    @Override
    public int insertOrOpenOpinion(int docId, int toDocId, String chatText, int inQuesId)
    {
        int quesId = -1;

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(toDocId)));

        postParameters.add(new BasicNameValuePair("chattext", chatText));

        // -1 means start a new thread; any other id is posted as chat_quesId so the text joins
        // that thread.
        if (inQuesId != -1)
        {
            postParameters.add(new BasicNameValuePair("chat_quesId", String.valueOf(inQuesId)));
        }

        try
        {
            String jsonstr = this.execute(postParameters, "doc/insertopenion.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            // The returned id is read whether or not success is true, so a failure reply that
            // carries quesId still yields an id.
            quesId = rootObj.getInt("quesId");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return quesId;
    }
    /**
     * Sends a client or provider chat message with the same filter handling as getDoctorToChat,
     * and returns an ApiResult that also carries an optional title and message for the UI.
     */
    @Override
    public ApiResult insertOrOpenChat2(CustomParams searchFilters, int userId,int docId ,String chatText,String sendBy, int inQuesId)
    {
        ApiResult result = new ApiResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // As in getDoctorToChat, filters are posted only for custom searches and only when
        // non-empty.
        if(searchFilters != null && searchFilters._isCustom)
        {
            if(!searchFilters._pin.equals(""))
            {
                postParameters.add(new BasicNameValuePair("providerPin", searchFilters._pin));
            }

            if(!searchFilters._speciality.equals(""))
            {
                postParameters.add(new BasicNameValuePair("speciality", searchFilters._speciality));
            }

            if(!searchFilters._language.equals(""))
            {
                postParameters.add(new BasicNameValuePair("language", searchFilters._language));
            }

            if(!searchFilters._region.equals(""))
            {
                postParameters.add(new BasicNameValuePair("region", searchFilters._region));
            }
        }



        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("chattext", chatText));
        postParameters.add(new BasicNameValuePair("sendBy", sendBy));

        // -1 starts a new chat; any other id is posted as chat_quesId so the text joins that
        // conversation.
        if(inQuesId != -1)
        {
            postParameters.add(new BasicNameValuePair("chat_quesId", String.valueOf(inQuesId)));
        }

        try
        {
            String jsonstr = this.execute(postParameters, "insertChat2.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
            // showMessage is required in every reply; without it the call throws and the caller
            // gets an ApiResult in its constructed state.
            boolean showMessage = rootObj.getBoolean("showMessage");

            // Title and message are read only when the server both succeeded and asks for a
            // message; otherwise only success and quesId are recorded.
            if(success && showMessage)
            {
                result.setData(success, showMessage, rootObj.getString("title") , rootObj.getString("message"),rootObj.getInt("quesId") );
            }
            else
            {
                result.setData(success, rootObj.getInt("quesId"));
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return result;
    }

	/**
	 * Older form of insertOrOpenChat2 that posts the same fields to insertchat.php and returns
	 * only the question id, or -1 if the call throws.
	 */
	@Override
	public int insertOrOpenChat(CustomParams searchFilters, int userId,int docId ,String chatText,String sendBy, int inQuesId)
    {
        int quesId = -1;

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        if(searchFilters != null && searchFilters._isCustom)
        {
           if(!searchFilters._pin.equals(""))
           {
               postParameters.add(new BasicNameValuePair("providerPin", searchFilters._pin));
           }

            if(!searchFilters._speciality.equals(""))
            {
                postParameters.add(new BasicNameValuePair("speciality", searchFilters._speciality));
            }

            if(!searchFilters._language.equals(""))
            {
                postParameters.add(new BasicNameValuePair("language", searchFilters._language));
            }

            if(!searchFilters._region.equals(""))
            {
                postParameters.add(new BasicNameValuePair("region", searchFilters._region));
            }
        }



        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("chattext", chatText));
        postParameters.add(new BasicNameValuePair("sendBy", sendBy));

        if(inQuesId != -1)
        {
            postParameters.add(new BasicNameValuePair("chat_quesId", String.valueOf(inQuesId)));
        }

        try
        {
            String jsonstr = this.execute(postParameters, "insertchat.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            // As in insertOrOpenOpinion, quesId is taken regardless of the success flag.
            quesId = rootObj.getInt("quesId");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return quesId;
    }

    @Override
    public void setPaymentSuccess(int quesId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("merchantcustomeraccount", String.valueOf(quesId))); //quesId is the merchant Id
        postParameters.add(new BasicNameValuePair("brtran", "0000"));

        try
        {
            String jsonstr = this.execute(postParameters, "paymentsuccess2.php");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }
    }
    /**
     * Asks the server to start a password reset for an email and always marks the result for
     * display, with the server's text as its message.
     */
    @Override
    public ApiResult resetPasswordClient(String email)
    {
        ApiResult result = new ApiResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("email", email));

        try
        {
            String jsonstr = this.execute(postParameters, "reset-password.php");

            JSONObject rootObj = new JSONObject(jsonstr);
            boolean success = rootObj.getBoolean("success");
            String message = rootObj.getString("message");

            // showMessage is passed as true with an empty title, so the caller always has the
            // server's message to show, on success or failure.
            result.setData(success, true , "", message, null);

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return result;
    }

    @Override
    public int insertChatDoc(int docId, int quesId, int toDocId, String chatText)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        if(quesId != -1)
        {
            postParameters.add(new BasicNameValuePair("chat_quesId", String.valueOf(quesId)));
        }
        postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(toDocId)));
        postParameters.add(new BasicNameValuePair("chattext", chatText));
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/insertchat.php");

            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return -1;
    }
	/**
	 * Builds every conversation a provider takes part in, keyed by question id: first one getchat
	 * request per client the provider has chatted with, then one per provider they have exchanged
	 * opinions with.
	 */
	@Override
	public Hashtable<Integer, ChatQuestion> getDocChat(int docId)
	{
		Hashtable<Integer, ChatQuestion> chats = new Hashtable<Integer, ChatQuestion>();

		// Both lookups run before any chat request; they supply the loop targets and the display
		// details attached to each question.
		Hashtable<Integer, ClientDetails> clients = this.getAllClientChatWith(docId);
		Hashtable<Integer, ClientDetails> docs = this.getAllDocOpinionWith(docId);

        Enumeration<ClientDetails> enumer = clients.elements();
        while (enumer.hasMoreElements())
        {
            ClientDetails currClient = enumer.nextElement();

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
            postParameters.add(new BasicNameValuePair("userId", String.valueOf(currClient.userId)));

            try
            {
                String jsonstr = this.execute(postParameters, "doc/getchat.php");
                JSONObject rootObj = new JSONObject(jsonstr);

                boolean success = rootObj.getBoolean("success");

                JSONArray entries = rootObj.getJSONArray("message");
                for (int i = 0; i < entries.length(); ++i)
                {
                    JSONObject jsonObj = entries.getJSONObject(i);

                    int quesId = jsonObj.getInt("chat_quesId");

                    // The same question id can appear in many rows, and in both loops, since chats
                    // is shared; the first row creates the ChatQuestion and its date becomes the
                    // start date.
                    ChatQuestion question = chats.get(Integer.valueOf(quesId));
                    if (question == null)
                    {
                        question = new ChatQuestion(jsonObj.getString("cDate"), -1);
                        chats.put(Integer.valueOf(quesId), question);
                    }

                    // userId is read twice on purpose: once boxed for the map lookup and once for
                    // the message itself.
                    Integer userId = jsonObj.getInt("userId");
                    ChatModel chatModel = new ChatModel(jsonObj.getInt("userId"), docId, jsonObj.getString("description"), jsonObj.getString("sendBy"), jsonObj.getString("cDate"), jsonObj.getInt("chat_quesId"));
                    question.chats.add(chatModel);

                    // Overwritten on every row, so the question ends up with the details of the
                    // last row's user, which is null if that user is not in clients.
                    question.clientDetails = clients.get(userId);
                }

            } catch (Exception ex)
            {
                String error = ex.getMessage();
            }
        }

        // Second pass covers provider-to-provider threads, posted with to_docId instead of userId.
        Enumeration<ClientDetails> docEnumer = docs.elements();
        while (docEnumer.hasMoreElements())
        {
            ClientDetails currDoc = docEnumer.nextElement();

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
            postParameters.add(new BasicNameValuePair("to_docId", String.valueOf(currDoc.userId)));

            try
            {
                String jsonstr = this.execute(postParameters, "doc/getchat.php");
                JSONObject rootObj = new JSONObject(jsonstr);

                // Unlike the client loop, this pass checks success before reading message, so a
                // failed reply adds nothing for that provider.
                if(rootObj.getBoolean("success"))
                {
                    JSONArray entries = rootObj.getJSONArray("message");
                    for (int i = 0; i < entries.length(); ++i)
                    {
                        JSONObject jsonObj = entries.getJSONObject(i);

                        int quesId = jsonObj.getInt("chat_quesId");
                        ChatQuestion question = chats.get(Integer.valueOf(quesId));
                        if (question == null)
                        {
                            question = new ChatQuestion(jsonObj.getString("cDate"), -1);
                            chats.put(Integer.valueOf(quesId), question);
                        }

                        Integer toDocId = jsonObj.getInt("to_docId");
                        // Direction is derived from to_docId: when it equals this provider's id
                        // the message was sent to them and is tagged SendByClient, otherwise
                        // SendByProvider; e.g. with docId 7, to_docId 7 gives SendByClient and
                        // to_docId 12 gives SendByProvider.
                        ChatModel chatModel = new ChatModel(toDocId, docId, jsonObj.getString("description"), toDocId == docId ? ChatModel.SendByClient : ChatModel.SendByProvider, jsonObj.getString("cDate"), jsonObj.getInt("chat_quesId"));
                        question.chats.add(chatModel);

                        // Uses the currently iterated provider's details, so every row from one
                        // response gets the same details.
                        question.clientDetails = docs.get(currDoc.userId);
                    }
                }

            } catch (Exception ex)
            {
                String error = ex.getMessage();
            }
        }

		return chats;
	}

	/**
	 * Builds all of a client's conversations, keyed by question id, with one getchat request and
	 * provider names filled from getAlldocChatWith.
	 */
	@Override
	public Hashtable<Integer, ChatQuestion> getChat(int userId)
	{
        Hashtable<Integer, ChatQuestion> chats = new Hashtable<Integer, ChatQuestion>();
        // Fetched first so each question can be linked to its provider's details as the rows are
        // read.
        Hashtable<Integer, DocDetails> docs = this.getAlldocChatWith(userId);

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getchat.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                int quesId = jsonObj.getInt("chat_quesId");

                ChatQuestion question = chats.get(Integer.valueOf(quesId));
                if (question == null)
                {
                    question = new ChatQuestion(jsonObj.getString("cDate"), -1);
                    chats.put(Integer.valueOf(quesId), question);
                }


                Integer docId = jsonObj.getInt("docId");
                ChatModel model = new ChatModel(jsonObj.getInt("userId"), docId, jsonObj.getString("description"), jsonObj.getString("sendBy"), jsonObj.getString("cDate"), jsonObj.getInt("chat_quesId"));
                question.chats.add(model );

                // Set on every row, so the last row's provider wins; a docId missing from docs
                // sets null.
                question.docDetails = docs.get(docId);
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return chats;
	}
    /**
     * Maps each provider a client has chatted with to a DocDetails holding the id and names; a
     * duplicate docId replaces the earlier entry.
     */
    @Override
    public Hashtable<Integer, DocDetails> getAlldocChatWith(int userId)
    {
        Hashtable<Integer, DocDetails> _docs = new Hashtable<Integer, DocDetails>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getAlldocChatWith.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Integer docId = jsonObj.getInt("docId");

                String fname	= jsonObj.getString("firstName");
                String lname	= jsonObj.getString("lastName");

                DocDetails details = new DocDetails();
                details.docId = docId;
                details.firstName = fname;
                details.lastName = lname;

                _docs.put(docId, details);
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return _docs;
    }

    /**
     * Loads one conversation with its status, transfer and referral ids, provider details and
     * messages; returns null if the request or the first parse steps fail.
     */
    @Override
    public ChatQuestion getChatById(int quesId)
    {
        // null is returned when an exception happens before the ChatQuestion is built; once built,
        // a later failure returns a partly filled question.
        ChatQuestion question = null;

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getChatQuestionById.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

            question = new ChatQuestion(rootObj.getString("startChat"), rootObj.getInt("quesStatus"));
            question.transferId = rootObj.getInt("transferId");
            // The server key is spelled referrralId, with three r's, here and in getMyOpenChats
            // and getAllOpenChatsWithChatsDoc; it must be matched exactly.
            question.referralId = rootObj.getInt("referrralId");

            JSONObject docDetailsObj = rootObj.getJSONObject("docDetails");
            if(docDetailsObj != null)
            {
               question.setDocDetails(new DocDetails(docDetailsObj.getString("firstName"), docDetailsObj.getString("lastName"), docDetailsObj.getString("specialty"),docDetailsObj.getString("degree"), docDetailsObj.getString("image") ));
            }


            JSONArray entries = rootObj.getJSONArray("chatText");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);
                int docId = jsonObj.getInt("docId");

                // The provider id is taken from the chat rows, since the details object is built
                // without one; each row overwrites it, so the last row's docId stays.
                if(question.docDetails != null)
                    question.docDetails.docId = docId;

                ChatModel model = new ChatModel(jsonObj.getInt("userId"), docId, jsonObj.getString("description"), jsonObj.getString("sendBy"), jsonObj.getString("cDate"), jsonObj.getInt("chat_quesId"));
                question.chats.add(model);

                // Rows are taken in server order, so recentChat ends as the date of the last row,
                // not necessarily the latest date.
                question.recentChat = model.cDate;
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return question;
    }




    @Override
    public void getOpenChats(int userId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getOpenchat.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

    }

    /**
     * Lists a client's open chats with status, fee and transfer/referral ids; one bad entry stops
     * the loop and keeps only the earlier ones.
     */
    @Override
    public ArrayList<OpenChat> getMyOpenChats(int userId)
    {
        ArrayList<OpenChat> openChats = new ArrayList<OpenChat>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "myOpenChats2.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");


            JSONArray jsonArray = rootObj.getJSONArray("message");
            for(int i = 0 ; i < jsonArray.length() ; ++i)
            {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                int transferId = jsonObj.getInt("transferId");
                int referralId = jsonObj.getInt("referrralId");

                int quesId = jsonObj.getInt("chat_quesId");
                int docId = jsonObj.getInt("docId");
                String status = jsonObj.getString("status");
                double fee = jsonObj.getDouble("fee");

                openChats.add(new OpenChat(quesId,docId,status,fee,transferId, referralId));
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return openChats;
    }

    /**
     * Asks the server to close a chat, posting whether to keep its history as 1 or 0; returns the
     * server's flag, or false on any exception.
     */
    @Override
    public boolean requestCloseChat(int quesId, boolean saveChat)
    {
        // The true default never reaches the caller, since every path either takes the server's
        // flag or sets false in the catch block.
        boolean result = true;
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("saveHistory", String.valueOf(saveChat == true ? 1 : 0)));

        try
        {
            String jsonstr = this.execute(postParameters, "requestCloseChat.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Provider-side close of a chat; returns the server's success flag, or false on any exception.
     */
    @Override
    public boolean closeChat(int quesId)
    {
        boolean result = true;
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/closechat.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Closes a provider opinion thread for the given provider and question; false on any
     * exception.
     */
    @Override
    public boolean closeOpinion(int docId, int quesId)
    {
        boolean result = true;
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/closeopenion.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Posts a provider's diagnosis for a question and returns the server's success flag, or false
     * on any exception.
     */
    @Override
    public boolean answerChatQuestion(int docId, int quesId, String diagnosis)
    {
        boolean result = true;
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));

        postParameters.add(new BasicNameValuePair("diagnosis", diagnosis));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/answer2.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Flags a question for a provider and returns an ApiResult that may carry a title and message
     * to show.
     */
    @Override
    public ApiResult flagChatQuestion(int docId, int quesId)
    {
        ApiResult result = new ApiResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/flagQuestion.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            boolean showMessage = rootObj.getBoolean("showMessage");

            if(success && showMessage)
            {
                result.setData(success, showMessage, rootObj.getString("title") , rootObj.getString("message"),null );
            }
            else
            {
                // Without a message to show, only the success flag is recorded, with a null
                // payload.
                result.setData(success, null);
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return result;
    }

    /**
     * Builds a provider's open chats with their messages from one flat reply in which each row is
     * one message, grouping rows by chat_quesId.
     */
    @Override
    public Hashtable<Integer, ChatQuestion> getAllOpenChatsWithChatsDoc(int docId)
    {
        Hashtable<Integer, ChatQuestion> questions = new Hashtable<Integer, ChatQuestion>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/allOpenChats3.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            JSONArray entries = rootObj.getJSONArray("message");
            for(int i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Integer quesId = jsonObj.getInt("chat_quesId");

                // The first row for a question creates the ChatQuestion and supplies its header
                // fields; later rows for the same id only add messages.
                ChatQuestion chat = questions.get(quesId);
                if(chat == null)
                {
                    chat = new ChatQuestion(jsonObj.getString("cDate"), jsonObj.getInt("status"));
                    chat.question =  jsonObj.getString("question");
                    chat.quesId =  jsonObj.getInt("chat_quesId");
                    chat.name= jsonObj.getString("name");
                    chat.Id =  jsonObj.getInt("Id");
                    chat.type =  jsonObj.getInt("type");
                    chat.referralId =  jsonObj.getInt("referrralId");
                    chat.docId =  jsonObj.getInt("docId");

                    questions.put(quesId, chat);
                }

                String des = jsonObj.getString("description");
                String sendBy = jsonObj.getString("sendBy");
                String chatDate = jsonObj.getString("cDate");

                // Messages are tagged with the question's Id field from the first row, not a
                // per-row user id.
                chat.chats.add(new ChatModel(chat.Id, docId, des, sendBy, chatDate, quesId));

                // count follows the messages added so far, so with three rows for one question it
                // ends at 3.
                chat.count = chat.chats.size();

                // Overwritten per row, so it holds the date of the last row in server order.
                chat.recentChat = chatDate;
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return  questions;
    }

    /**
     * Lists a provider's open chats as one summary per question, with the message count supplied
     * by the server rather than counted here.
     */
    @Override
    public ArrayList<ChatQuestion> getAllOpenChatsDoc(int docId)
    {
        ArrayList<ChatQuestion> openChats = new ArrayList<ChatQuestion>();

        ArrayList<NameValuePair> postParameters= new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/allOpenChats2.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");
            JSONArray entries = rootObj.getJSONArray("message");
            for(int i = 0 ; i < entries.length() ; ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                ChatQuestion chat = new ChatQuestion(jsonObj.getString("cDate"), jsonObj.getInt("status"));
                chat.question =  jsonObj.getString("question");
                chat.quesId =  jsonObj.getInt("chat_quesId");
                chat.count =  jsonObj.getInt("chatCount");
                chat.name= jsonObj.getString("name");
                chat.Id =  jsonObj.getInt("Id");

                openChats.add(chat);
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return openChats;
    }

    /**
     * Maps each provider this provider has exchanged opinions with to a ClientDetails holding the
     * id, full name and an empty date, reusing the client type so getDocChat can treat both kinds
     * alike.
     */
    @Override
    public Hashtable<Integer, ClientDetails> getAllDocOpinionWith(int docId)
    {
        Hashtable<Integer, ClientDetails> _docs = new Hashtable<Integer, ClientDetails>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getAllDocOpinionWith.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Integer id = jsonObj.getInt("docId");

                // This endpoint uses lowercase firstname and lastname keys, unlike the camelCase
                // keys used elsewhere in this class.
                String fname	= jsonObj.getString("firstname");
                String lname	= jsonObj.getString("lastname");

                _docs.put(id, new ClientDetails(id, fname + " " + lname , ""));
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return _docs ;
    }

    /**
     * Maps each client who has chatted with this provider to a ClientDetails with the user's name
     * and a date; a repeated userId keeps the last entry.
     */
    @Override
    public Hashtable<Integer, ClientDetails> getAllClientChatWith(int docId)
    {
        Hashtable<Integer, ClientDetails> _users = new Hashtable<Integer, ClientDetails>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        try
        {
            String jsonstr = this.execute(postParameters, "doc/getAllClientChatWith.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            boolean success = rootObj.getBoolean("success");

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);

                Integer userId = jsonObj.getInt("userId");

                String name	= jsonObj.getString("name");
                String date = jsonObj.getString("cDate");
                _users.put(userId, new ClientDetails(userId, name,date ));

            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return _users;
    }


    /**
     * Lists a client's saved physicians; this reply is read without its success flag, and an entry
     * missing a key stops the list at that point.
     */
    @Override
    public ArrayList<DocDetails> getMyPhysicians(int userId)
    {
        ArrayList<DocDetails> myPhysicians = new ArrayList<DocDetails>();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        try
        {
            String jsonstr = this.execute(postParameters, "getmyphysicianList.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            JSONArray entries = rootObj.getJSONArray("message");
            for (int i = 0; i < entries.length(); ++i)
            {
                JSONObject jsonObj = entries.getJSONObject(i);



                DocDetails details = new DocDetails(jsonObj.getInt("docId") ,jsonObj.getString("firstName") ,jsonObj.getString("lastName") ,jsonObj.getString("specialty"),jsonObj.getString("degree") , jsonObj.getBoolean("isOnline"));

                myPhysicians.add(details);
            }
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return myPhysicians;
    }

    /**
     * Adds a colleague for a provider; returns the server's success flag, or false on any
     * exception.
     */
    @Override
    public boolean insertMyColleague(int docId, int colleagueId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("colleague", String.valueOf(colleagueId)));

        boolean result = true;

        try
        {
            String jsonstr = this.execute(postParameters, "doc/insertMycolleague.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            result = rootObj.getBoolean("success");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }


    /**
     * Removes a colleague for a provider; returns the server's flag, or false on any exception.
     */
    @Override
    public boolean removeMyColleague(int docId, int colleagueId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));
        postParameters.add(new BasicNameValuePair("colleague", String.valueOf(colleagueId)));
        boolean result = true;

        try
        {
            String jsonstr = this.execute(postParameters, "doc/removeMycolleague.php");
            JSONObject rootObj = new JSONObject(jsonstr);
            result = rootObj.getBoolean("success");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }

    /**
     * Saves a physician to a client's list; returns the server's flag, or false on any exception.
     */
    @Override
    public boolean insertMyPhysician(int userId, int docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));

        postParameters.add(new BasicNameValuePair("docId", String.valueOf(docId)));

        boolean result = false;

        try
        {
            String jsonstr = this.execute(postParameters, "insertmyphysician.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result= rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result ;
    }

    /**
     * Removes a physician from a client's list; returns the server's flag, or false on any
     * exception.
     */
    @Override
    public boolean removeMyPhysician(int userId, int docId)
    {
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters .add(new BasicNameValuePair("userId", String.valueOf(userId)));

        postParameters .add(new BasicNameValuePair("docId", String.valueOf(docId)));

        boolean result = false;

        try
        {
            String jsonstr = this.execute(postParameters , "removemyphysician.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            result= rootObj.getBoolean("success");

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            result = false;
        }

        return result;
    }


    /**
     * Sends a client's approval decision for a question as "1" or "0" with the device id, and
     * returns an ApiResult holding the success flag.
     */
    @Override
    public ApiResult approve(boolean approved, int quesId, int userId, String deviceId)
    {
        ApiResult result = new ApiResult();

        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("approval", approved == true ? "1" : "0"));

        postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
        postParameters.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        postParameters.add(new BasicNameValuePair("deviceId", deviceId));

        try
        {
            String jsonstr = this.execute(postParameters, "approval.php");
            JSONObject rootObj = new JSONObject(jsonstr);

           boolean success = rootObj.getBoolean("success");

            // An empty string is passed as the payload, so callers get only the success flag from
            // this result.
            result.setData(success, "");
        } catch (Exception ex)
        {
            String msg = ex.getMessage();
        }

        return result;
    }

	/**
	 * Records a fee for a question; the float is posted using String.valueOf, so 12.5 is sent as
	 * "12.5", and the outcome is not reported.
	 */
	@Override
	public void setPayment(int quesId, float fee)
    {
    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("quesId", String.valueOf(quesId)));
		postParameters.add(new BasicNameValuePair("fee", String.valueOf(fee)));

		
        try
        {
            String jsonstr = this.execute(postParameters, "setPayment.php");
            JSONObject rootObj = new JSONObject(jsonstr);

           boolean success = rootObj.getBoolean("success");

        } catch (Exception ex)
        {
        	String msg = ex.getMessage();
        }
	}

    /**
     * Uploads a local file as the multipart part named file and returns the link the server gives
     * back, or the empty string on failure.
     */
    @Override
    public String uploadFile(String url)
    {
        String newUrl = "";

        File photo = new File(url);
        FileBody media = new FileBody(photo);


        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("file", media);

        try
        {
            String jsonstr = this.executeMulti(reqEntity , "uploadImage.php");
            JSONObject rootObj = new JSONObject(jsonstr);

            // This service reports its result under status rather than success, and only a true
            // status leads to reading link.
            boolean status = rootObj.getBoolean("status");

            if(status)
            {
                newUrl = rootObj.getString("link");
            }

        } catch (Exception ex)
        {
            String msg = ex.getMessage();
            Log.d("Blah" , String.valueOf(msg));
        }

        return  newUrl;
    }
    /**
     * Posts a multipart body with a fresh DefaultHttpClient, so uploads do not share the
     * synchronized client or context that execute uses; it is not synchronized.
     */
    public String executeMulti(MultipartEntity reqEntity, String service) throws Exception
    {
        HttpClient httpclient = new DefaultHttpClient();

        // The same cookie policy execute applies, set here on the new client.
        httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);

        HttpPost httppost = new HttpPost(_url + service);
        httppost.setEntity(reqEntity);

        HttpResponse response = httpclient.execute(httppost);
        String result = HttpResponseUtil._getResponseBody(response.getEntity());
        // Shut down after the body has been read, since this client is not reused; this line is
        // only reached when the request and the read both succeed.
        httpclient.getConnectionManager().shutdown();

        return result;
    }

	/**
	 * Single path for all form requests: posts the parameters URL-encoded to _url plus service and
	 * returns the response body as a string, letting any failure propagate to the caller's catch
	 * block.
	 */
	public synchronized String execute(List<NameValuePair> postParameters, String service) throws Exception
	{
		
		// The cookie policy is set on the shared client at every call; the setting stays on the
		// client between calls.
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.RFC_2109);
		
		// The service is appended directly, so relative paths such as doc/closechat.php resolve
		// under the same base.
		HttpPost httppost = new HttpPost(_url + service);
        
        // Asks the server for a gzip-compressed response; the body is then read by
        // HttpResponseUtil._getResponseBody.
        httppost.addHeader("Accept-Encoding","gzip");

        // Parameters are sent in list order; duplicate names would be sent twice, since the list
        // is passed unchanged.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
        httppost.setEntity(formEntity);
        
        // The shared localContext is passed on every request, so whatever state it holds carries
        // from one call to the next; synchronized keeps two threads from using the client and
        // context at once.
        HttpResponse response = httpclient.execute(httppost, localContext);
        return HttpResponseUtil._getResponseBody(response.getEntity());
	}



}
