/*
 * Keeps the signed-in provider's profile, login result and a cache of colleagues, and stores the
 * profile in a private app file using Java serialization. The constructor loads the saved profile.
 * createDoc, docLogin, getDocProfile, update and the canned-response methods change the profile
 * and write it back through save. Server work goes through _api: asynchronous calls hand one of
 * the SimpleTask fields to SimpleTask.GenerateTask with an optional input, which setData unpacks,
 * and each task keeps its outcome for getData. The colleague table is keyed by docId, is filled on
 * first use and is then patched in place when friendships change.
 */
package com.milavia.provider.datamanagers;

import android.content.Context;

import com.milavia.library.datamanagers.DataManagerBase;
import com.milavia.library.models.CannedResponse;
import com.milavia.library.models.ColleagueProfileModel;
import com.milavia.library.models.LoginResult;
import com.milavia.library.models.ProviderProfileModel;
import com.milavia.library.models.RegisterResult;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.services.EventsConstants;
import com.milavia.library.services.Services;
import com.milavia.library.tasks.SimpleTask;
import com.milavia.library.tasks.TaskCompleteListener;
import com.milavia.library.util.ApplicationPrefs;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class ProviderProfileDataManager extends DataManagerBase
	{
		public static final String TAG = "ProviderProfileDataManager";
		
		public static final String FILENAME = "provider_profile.dat";
		
		
		/**
		 * Field initializers run after super returns and before load, so load replaces the empty
		 * default profile with the saved one whenever the file can be read.
		 */
		public ProviderProfileDataManager(Context ctx, IServerApi api){
			super(ctx, api);
			load();
		}

		ProviderProfileModel _profile = new ProviderProfileModel();
		
		Hashtable<Integer, ColleagueProfileModel> _colleagues = new Hashtable<Integer, ColleagueProfileModel>();
		
		/**
		 * Starts as an empty LoginResult, so isAuthenticated and isPremium can be called before
		 * any login without a null result.
		 */
		LoginResult _loginResult = new LoginResult();
		
		boolean _isOnline = false;
		
		/**
		 * The random device id is set before the server call so that it is registered with the
		 * account. The profile is persisted only when result.registered is true; otherwise the new
		 * values live in memory only.
		 */
		public RegisterResult createDoc(ProviderProfileModel profile)
		{
			_profile = profile;
			_profile.deviceId = UUID.randomUUID().toString();
			RegisterResult result = _api.createDoc(profile);
			if(result.registered){
				_profile.docId = result.id;
				save();
			}
			return result;
		}
		
		/**
		 * Packs the three strings under fixed keys that the task's setData reads back by the same
		 * names, so a key must change on both sides together.
		 */
		public void docUpdatePassword(
				String oldPassword,
				String newPassword,
				String confirmPassword,
				TaskCompleteListener listener){
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("oldPassword", oldPassword);
			data.put("newPassword", newPassword);
			data.put("confirmPassword", confirmPassword);
			SimpleTask.GenerateTask(docUpdatePassword, data, listener);
		}
		
		/**
		 * This is one instance reused for every call, so its fields keep the values from the
		 * previous call until setData and performTask overwrite them.
		 */
		SimpleTask docUpdatePassword = new SimpleTask() {
			
			RegisterResult _result;
			String _oldPass;
			String _newPass;
			String _confirmPass;
			
			@Override
			public void setData(Object data)
			{
				Hashtable<String, Object> theData = (Hashtable<String, Object>)data;
				_oldPass = (String)theData.get("oldPassword");
				_newPass = (String)theData.get("newPassword");
				_confirmPass = (String)theData.get("confirmPassword");
			}

			@Override
			public Object getData()
			{			
				return _result;
			}

			@Override
			public void performTask()
			{
				// The doc id, device id and email are read when the task runs, not when it was
				// queued.
				_result = _api.docUpdatePassword(getDocId(), getDeviceId(), getEmail(), _oldPass, _newPass, _confirmPass);		
			}
		};
		
		public boolean isAuthenticated(){
			return _loginResult.authenticated;	
		}
		
		public LoginResult getLoginResult(){
			return _loginResult;
		}
		
		public boolean isApproved(){
			// status 3 means the account has been approved
			return _loginResult != null && _loginResult.status == 3;
		}

		public boolean isPremium(){
			return _loginResult.isPremium == 1;
		}		
		
		/**
		 * The id and status are copied into the profile first. An id of -1 skips the fetch, so the
		 * profile keeps the login status. Any other id replaces the profile with the server copy;
		 * for example, id 42 loads profile 42 while keeping the local canned list. The login event
		 * fires only when the result is authenticated.
		 */
		public LoginResult docLogin(String email, String password){
			_loginResult = _api.docLogin(email, password, Services.getInstance().getDeviceId());
			_profile.docId = _loginResult.id;
			_profile.status = _loginResult.status;
			if(_profile.docId != -1){
				_profile = getDocProfile(_profile.docId);
			}
			if(_loginResult.authenticated){
				Services.getInstance().notifyEvent(EventsConstants.EventLogin);
			}
			return _loginResult;
		}
		
		public void isDocOnline(TaskCompleteListener listener){
			SimpleTask.GenerateTask(isDocOnline, listener);
		}
		
		public void setDocOnline(Boolean isOnline, TaskCompleteListener listener){
			SimpleTask.GenerateTask(setDocOnline, isOnline, listener);
		}
		
		public void setDocPremium(Boolean isPremium, TaskCompleteListener listener){
			SimpleTask.GenerateTask(setDocPremium, isPremium, listener);
		}
		
		public ProviderProfileModel getProfile(){
			if(_profile == null){
				load();
			}
			return _profile;
		}
		
		public int getDocId(){
			if(_profile == null){
				load();
			}
			return _profile.docId;
		}
		
		/**
		 * A missing or empty device id is replaced with a new random one and saved at once, so
		 * later calls return the same value.
		 */
		public String getDeviceId(){
			if(_profile == null){
				load();
			}
			if(_profile.deviceId == null || _profile.deviceId.equals("")){
				_profile.deviceId = UUID.randomUUID().toString();
				save();
			}
			return _profile.deviceId;	
		}
		
		public String getEmail(){
			return ApplicationPrefs.getString(_ctx, "email", "");
		}
		
		/**
		 * Canned responses exist only locally, so they are carried from the old profile onto the
		 * server copy before it replaces the old one and is saved.
		 */
		public ProviderProfileModel getDocProfile(int docId)
		{
			ProviderProfileModel newProfile = _api.getDocProfile(docId);
			newProfile.Canned = _profile.Canned;
			_profile = newProfile;
			save();
			return _profile;
		}
		
		/**
		 * Fetches only while the cache is empty, so an empty directory from the server causes a
		 * refetch on every call. The directory goes in first, with a later duplicate docId
		 * overwriting an earlier one. Then entries in the my-colleagues list are marked Friend;
		 * ids missing from the directory are ignored.
		 */
		private void loadColleagues(){
			if(_colleagues.size() == 0){
				ArrayList<ColleagueProfileModel> colleagues = _api.getDoctorList(getDocId());
				for(ColleagueProfileModel colleague : colleagues){
					_colleagues.put(colleague.docId, colleague);
				}
				ArrayList<ColleagueProfileModel> myColleagues = _api.getMyColleagues(getDocId());
				for(ColleagueProfileModel colleague : myColleagues){
					if(_colleagues.containsKey(colleague.docId))
						_colleagues.get(colleague.docId).Friend = true;
				}
			}
		}
		
		public ColleagueProfileModel getColleague(Integer docId){
			loadColleagues();
			return _colleagues.get(docId);
		}
		
		public void getFriendColleagues(TaskCompleteListener listener){
			SimpleTask.GenerateTask(getFriendColleagues, listener);
		}
		
		/**
		 * Filters the cached table, so the list order follows Hashtable enumeration rather than
		 * the server's order.
		 */
		SimpleTask getFriendColleagues = new SimpleTask() {
			
			ArrayList<ColleagueProfileModel> colleagues;
			
			@Override
			public Object getData()
			{
				return colleagues;
			}
			
			@Override
			public void performTask()
			{
				loadColleagues();
				colleagues = new ArrayList<ColleagueProfileModel>();
				Enumeration<ColleagueProfileModel> enumer = _colleagues.elements();
				while(enumer.hasMoreElements()){
					ColleagueProfileModel curr = enumer.nextElement();
					if(curr.Friend)
						colleagues.add(curr);
				}
			}
		};
		
		public void getAllColleagues(TaskCompleteListener listener){
			SimpleTask.GenerateTask(getAllColleagues, listener);
		}
		
		SimpleTask getAllColleagues = new SimpleTask() {
			
			ArrayList<ColleagueProfileModel> colleagues;
			
			@Override
			public Object getData()
			{
				return colleagues;
			}
			
			@Override
			public void performTask()
			{
				loadColleagues();
				colleagues = new ArrayList<ColleagueProfileModel>();
				Enumeration<ColleagueProfileModel> enumer = _colleagues.elements();
				while(enumer.hasMoreElements()){
					colleagues.add(enumer.nextElement());
				}
			}
		};
		
		public void insertMyColleague(int colleagueId, TaskCompleteListener listener){
			SimpleTask.GenerateTask(insertMyColleague, colleagueId, listener);
		}
		
		/**
		 * The cached Friend flag changes only when the server reports success and the colleague is
		 * already cached, which keeps the cache in step without refetching.
		 */
		SimpleTask insertMyColleague = new SimpleTask() {
			
			Integer colleagueId = -1;
			Boolean result = false;
			
			@Override
			public Object getData()
			{
				return result;
			}
			
			@Override
			public void performTask()
			{
				int docId = getDocId();
				result = _api.insertMyColleague(docId, colleagueId);
				if(result && _colleagues.containsKey(colleagueId))
					_colleagues.get(colleagueId).Friend = true;
			}
			
			@Override
			public void setData(Object data) 
			{
				colleagueId = (Integer)data;
			}
			
		};
		
		public void removeMyColleague(int colleagueId, TaskCompleteListener listener){
			SimpleTask.GenerateTask(removeMyColleague, colleagueId, listener);
		}
		
		/**
		 * Mirrors insertMyColleague: Friend is cleared only on server success and only for a
		 * cached colleague.
		 */
		SimpleTask removeMyColleague = new SimpleTask() {
			
			Integer colleagueId = -1;
			Boolean result = false;
			
			@Override
			public Object getData()
			{
				return result;
			}
			
			@Override
			public void performTask()
			{
				int docId = getDocId();
				result = _api.removeMyColleague(docId, colleagueId);
				if(result && _colleagues.containsKey(colleagueId))
					_colleagues.get(colleagueId).Friend = false;
			}
			
			@Override
			public void setData(Object data) 
			{
				colleagueId = (Integer)data;
			}
			
		};
		
		/**
		 * The old text is removed and the new text appended, so the edited entry moves to the end
		 * of the list and the ids from getMyCanned shift. A profile whose docId is -1 is reloaded
		 * from the file first. The result is always true.
		 */
		public boolean updateMyCanned(String newResponse, CannedResponse currResponse){
			boolean result = true;
			if(_profile == null || _profile.docId == -1) load();
			_profile.Canned.remove(currResponse.message);
			_profile.Canned.add(newResponse);
			save();
			return result;
		}
		
		/**
		 * A duplicate is not added again, but the profile is saved either way.
		 */
		public boolean insertMyCanned(String canned){
			boolean result = true;
			if(_profile == null || _profile.docId == -1) load();
			if(!_profile.Canned.contains(canned))
				_profile.Canned.add(canned);
			save();
			return result;
		}
		
		public boolean removeMyCanned(CannedResponse canned){
			boolean result = true;
			if(_profile == null || _profile.docId == -1) load();
			_profile.Canned.remove(canned.message);
			save();
			return result;
		}
		
		/**
		 * Ids are list positions rebuilt on each call; after removing "a" from ["a","b"], "b"
		 * comes back with id 0.
		 */
		public ArrayList<CannedResponse> getMyCanned(){
			if(_profile == null || _profile.docId == -1) load();
			ArrayList<CannedResponse> result = new ArrayList<CannedResponse>();
			for(int i= 0; i < _profile.Canned.size(); i++){
				result.add(new CannedResponse(i, _profile.Canned.get(i)));
			}
			return result;
		}
		
		public void setClientHandle(int numberOfClients, TaskCompleteListener listener){
			SimpleTask.GenerateTask(setClientHandle, numberOfClients, listener);
		}
		
		/**
		 * getData returns the number that was sent, not a value from the server.
		 */
		SimpleTask setClientHandle = new SimpleTask() {
			
			Integer numberOfClients = -1;
			
			@Override
			public void performTask(){
				_api.setClientHandle(getDocId(), numberOfClients);
			}
			
			@Override
			public void setData(Object data) 
			{
				numberOfClients = (Integer)data;
			}
			
			@Override
			public Object getData()
			{
				return numberOfClients;
			}
		};
		
		public void getClientsHandle(TaskCompleteListener listener){
			SimpleTask.GenerateTask(getClientsHandle, listener);
		}
		
		/**
		 * Holds -1 until the first run stores the server's count.
		 */
		SimpleTask getClientsHandle = new SimpleTask() {
			
			Integer _numberOfClients = -1;
			
			@Override
			public void performTask()
			{
				_numberOfClients = _api.getClientsHandle(getDocId());
			}
			
			@Override
			public Object getData()
			{
				return _numberOfClients;
			}
		};
		
		/**
		 * This task's own _isOnline field hides the outer _isOnline field, so running it leaves
		 * the outer field unchanged.
		 */
		SimpleTask isDocOnline = new SimpleTask(){
			
			Boolean _isOnline = false;
			
			@Override
			public void performTask()
			{
				_isOnline = _api.isDocOnline(getDocId());
				
			}

			@Override
			public Object getData()
			{
				return _isOnline;
			}
		};
		
		SimpleTask setDocOnline = new SimpleTask(){
			
			Boolean _isOnline = false;
			
			@Override
			public void performTask()
			{
				_api.setDocOnline(getDocId(), _isOnline);
			}
			
			@Override
			public Object getData()
			{
				return _isOnline;
			}
			
			@Override
			public void setData(Object data)
			{
				_isOnline = (Boolean)data;
			}
		};
		
		/**
		 * A non-empty pin marks the current login as premium at once, so isPremium agrees without
		 * a new login; an empty pin leaves the flag as it was. getData returns the pin.
		 */
		SimpleTask setDocPremium = new SimpleTask(){

			boolean _isPremium = false;
			String _pin = "";
			
			@Override
			public void performTask()
			{
				_pin = _api.setDocPremium(getDocId(), _isPremium);	
				if(!_pin.equals("")){
					_loginResult.isPremium = 1;
				}
			}
			
			@Override
			public void setData(Object data)
			{
				_isPremium = (Boolean)data;
			}
			
			@Override
			public Object getData()
			{
				return _pin;
			}
		};
		
		/**
		 * Any model that is not a ProviderProfileModel is ignored and nothing is saved.
		 */
		@Override
		public void update(Object model){
			if(model instanceof ProviderProfileModel)
			{
				_profile = (ProviderProfileModel)model;
				save();
			}
		}
		
		/**
		 * Rewrites the whole profile file. Any exception is swallowed and the method returns
		 * false. The stream is flushed and closed even after a failed write.
		 */
		@Override
		public boolean save(){
			boolean result = false;
			
			ObjectOutputStream outputStream = null;
			try {
				FileOutputStream fOut = _ctx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				outputStream = new ObjectOutputStream(fOut);
				outputStream.writeObject(_profile);
				result = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} catch (Exception e){
			} finally { 
				if(outputStream != null)
					try
					{
						outputStream.flush();
						outputStream.close();
					}
					catch (IOException e){}
			}
			return result;
		}
		
		/**
		 * A missing, empty or unreadable file leaves the current profile in place. The null check
		 * then makes sure a profile always exists afterwards. Closing the object stream also
		 * closes the file stream beneath it, so the file stream is closed directly only when the
		 * object stream was never created.
		 */
		@Override
		public void load(){
			ObjectInputStream inputStream = null;
			FileInputStream fIn = null;
			try {
				fIn = _ctx.openFileInput(FILENAME);
				inputStream = new ObjectInputStream(fIn);
				this._profile = (ProviderProfileModel) inputStream.readObject();
			} catch (EOFException e) {
			} catch (Exception e) {
			} finally { 
				try
				{
					if(inputStream != null)
						inputStream.close();
					else if(fIn != null)
						fIn.close();
				}
				catch (IOException e){}
			}
			if(this._profile == null)
				_profile = new ProviderProfileModel();
		}		

	}
