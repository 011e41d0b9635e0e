/*
 * Process-wide singleton holding the app context, a Handler, data managers, event and
 * activity-result listeners, GPS access and an idle-time tracker. getInstance(ctx) creates and
 * opens it. open builds the Handler on the calling thread's Looper, and notifyEvent and the
 * timeout loop deliver their callbacks through that Handler. Events go by Integer id into a table
 * with one listener per id, looked up when the posted runnable runs. close releases managers, GPS
 * and listeners, then drops the singleton so the next getInstance builds a fresh one.
 */
package com.milavia.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.android.Facebook;
import com.milavia.library.activities.IActivityResultListener;
import com.milavia.library.activities.IStandardActivity;
import com.milavia.library.activities.IsKeyboardShownProvider;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.datamanagers.IDataManager;
import com.milavia.library.gps.GpsUtility;
import com.milavia.library.gps.LocationUpdateReceiver;
import com.milavia.library.server.api.IServerApi;
import com.milavia.library.server.api.ServerApiJson;
import com.milavia.library.util.ApplicationPrefs;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;

public class Services {

	private static final String TAG = "Services";

	private static Services _instance = null;

	private Context _ctx = null;
	/**
	 * Weak so the service does not keep a finished activity alive; getActivity returns null once
	 * it has been collected.
	 */
	WeakReference<IStandardActivity> _currentActivity;
	private DisplayMetrics _displayMetrics = null;
	private boolean _isSignedIn = false;
	public Facebook _facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Built during field initialisation from getWebServicesUrl, so the system property must be set
	 * before the first instance is created.
	 */
	private IServerApi _api = new ServerApiJson(getWebServicesUrl());

	Hashtable<String, IDataManager> _dataManagers = new Hashtable<String, IDataManager>();
	/**
	 * One listener per event id; adding a second listener under the same id replaces the first.
	 */
	Hashtable<Integer, IEventNotification> _notifications = new Hashtable<Integer, IEventNotification>();
	Hashtable<Integer, IActivityResultListener> _activityResultListeners = new Hashtable<Integer, IActivityResultListener>();

	/**
	 * Null until open and again after close; the idle loop and notifyEvent both treat null as
	 * closed.
	 */
	Handler _handler = null;

	public GpsUtility _gpsUtility;

	String _adWhirlKey = "";

	/**
	 * Epoch milliseconds of the last reset; getIdleTime subtracts it from the current time.
	 */
	private long _lastInteraction;
	/**
	 * Set by ScreenReceiver; while true, the idle loop times out on every tick.
	 */
	private Boolean _isScreenOff = false;

	IsKeyboardShownProvider _keyboardProvider = null;

	/**
	 * Runs on the handler thread when posted from the idle loop, and turns the timeout into a
	 * log-off event.
	 */
	public void onTimeOut() {
		this.notifyEvent(EventsConstants.EventOnLogOff);
	}

	public void setIsKeyboardShownProvider(
			IsKeyboardShownProvider keyboardProvider) {
		_keyboardProvider = keyboardProvider;
	}

	public boolean isKeyboardShown() {

		if (_keyboardProvider != null)
			return _keyboardProvider.isKeyBoardShown();

		return false;
	}

	/**
	 * Needs open first, since timeouts are posted through _handler. The loop checks once a second
	 * and ends once close() has cleared the handler.
	 */
	public void startUserInactivityDetectThread() {
		onUserInteraction();
		new Thread(new Runnable() {

			@Override
			public void run() {

				long idleTimeOutInMilliSeconds = 10000;

				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Read once into a local so that close clearing _handler between the null
					// check and the post does not affect this tick.
					Handler handler = _handler;
					if (handler == null)
						return;
					final long inactiveTime = getIdleTime();

					// Example: last interaction at t=0; at the tick near t=11 s the idle time is
					// about 11000, above 10000, so a timeout is posted.
					if (_isScreenOff
							|| inactiveTime > idleTimeOutInMilliSeconds) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onTimeOut();
							}
						});
						// Resetting the clock means the next timeout needs another full 10 s of
						// idleness, so it fires once per idle period.
						onUserInteraction();
					}

				}
			}
		}).start();
	}

	/**
	 * Milliseconds since the last onUserInteraction or setLastInteractionTime; before either has
	 * run it measures from epoch 0.
	 */
	public long getIdleTime() {
		Date date = new Date();
		final long currentTime = date.getTime();
		return (currentTime - _lastInteraction);
	}

	public void setLastInteractionTime(long time) {
		_lastInteraction = time;
	}

	public void onUserInteraction() {
		Date date = new Date();
		_lastInteraction = date.getTime();
	}

	public void open(Context ctx) {
		// Registered under the name AppDataManager, which is the key getDataManager callers must
		// pass.
		this.registerDataManager("AppDataManager", new AppDataManager(ctx,
				_api));
		_ctx = ctx;
		// Handler() binds to the calling thread's Looper, so open must be called on a thread that
		// has one.
		_handler = new Handler();
		_gpsUtility = new GpsUtility(ctx);
	}

	/**
	 * Three separate try blocks, so a failure while releasing managers does not stop the GPS
	 * shutdown or the singleton reset.
	 */
	public void close() {
		try {
			// do release
			_ctx = null;
			_activityResultListeners.clear();

			Enumeration<IDataManager> d = _dataManagers.elements();
			while (d.hasMoreElements()) {
				d.nextElement().close();
			}

			_dataManagers.clear();
			_notifications.clear();
			_handler = null;
			_currentActivity = null;

		} catch (Exception e) {
			Log.d(TAG, "top error: " + e.getMessage());
		}

		try {
			if (_gpsUtility != null)
				_gpsUtility.close();
		} catch (Exception e) {
			Log.d(TAG, "top middle: " + e.getMessage());
		}
		try {
			Services.clearInstance();
		} catch (Exception e) {
			Log.d(TAG, "top bottom: " + e.getMessage());
		}

	}

	public IServerApi getApi() {
		return _api;
	}

	public void setActivity(IStandardActivity act) {
		_currentActivity = new WeakReference<IStandardActivity>(act);
	}

	public IStandardActivity getActivity() {
		return (_currentActivity != null) ? _currentActivity.get() : null;
	}

	public void setAdWhirlKey(String adKey) {
		_adWhirlKey = adKey;
	}

	public String getAdWhirlKey() {
		return _adWhirlKey;
	}

	// -------------- Activity result related

	public void setResultListener(Integer requestCode,
			IActivityResultListener listener) {
		this._activityResultListeners.put(requestCode, listener);
	}

	public void removeResultListener(Integer requestCode) {
		this._activityResultListeners.remove(requestCode);
	}

	/**
	 * Returns false when a registered listener handled the code and true when none was found; the
	 * listener is removed after one call.
	 */
	public boolean notifyResultListener(Integer requestCode, int resultCode,
			Intent data) {
		boolean retVal = true;

		if (this._activityResultListeners.containsKey(requestCode)) {
			this._activityResultListeners.get(requestCode).onActivityResult(
					requestCode, resultCode, data);
			this._activityResultListeners.remove(requestCode);
			retVal = false;
		}

		return retVal;
	}

	// -------------- location related

	public void addLocationListener(LocationUpdateReceiver receiver,
			final int seconds, final int meters) {
		// Requires open first, since _gpsUtility is only assigned there.
		_gpsUtility.addLocationListener(receiver, seconds, meters);
	}

	public void removeLocationListener(LocationUpdateReceiver receiver) {
		_gpsUtility.removeLocationListener(receiver);
	}

	// ----------- Data Manager related

	public void registerDataManager(String managerName, IDataManager manager) {
		this._dataManagers.put(managerName, manager);
	}

	public IDataManager getDataManager(String managerName) {
		return _dataManagers.get(managerName);
	}

	/**
	 * Base URL of the web services, also used for image links: the system property
	 * milavia.webservices.url, else the production address.
	 */
	public static String getWebServicesUrl() {
		return System.getProperty("milavia.webservices.url",
				"https://api.example/webservices/");
	}

	// ------------- Singleton related

	public static void clearInstance() {
		_instance = null;
	}

	/**
	 * Opens only when it creates the instance; if getInstance() created it earlier, ctx is ignored
	 * and open is not called here.
	 */
	public static Services getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new Services();
			_instance.open(ctx);
		}
		return _instance;
	}

	/**
	 * Does not call open, so a new instance has no context, handler or GPS until open runs.
	 */
	public static Services getInstance() {
		if (_instance == null) {
			_instance = new Services();
		}

		return _instance;
	}

	// ---------------- Display related

	public void setDisplayMetrics(DisplayMetrics metrics) {
		_displayMetrics = metrics;
	}

	public DisplayMetrics getDisplayMetrics() {
		return _displayMetrics;
	}

	// create a BroadcastReceiver that detects a change in the screen
	// (off/on)
	// intents. it registers the ACTION_SCREEN_ON and ACTION_SCREEN_OFF
	// actions
	private class ScreenReceiver extends BroadcastReceiver {

		/**
		 * Registers itself with _ctx on construction, so it can only be built after open.
		 */
		public ScreenReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			_ctx.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context _context, Intent _intent) {

			// Screen off forces timeouts in the idle loop; screen on returns it to the idle-time
			// check.
			if (_intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				_isScreenOff = true;
			} else if (_intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				_isScreenOff = false;
			}

		}

	}

	public void setIsSignedIn(boolean isSignedIn) {
		this._isSignedIn = isSignedIn;
	}

	public boolean isSignedIn() {
		return this._isSignedIn;
	}

	public Handler getHandler() {
		return _handler;
	}

	/**
	 * Creates a random UUID on first use and stores it in preferences, so later calls return the
	 * same id; needs the context from open.
	 */
	public String getDeviceId() {
		String deviceId = ApplicationPrefs.getString(this._ctx, "deviceId", "");

		if (deviceId.equals("")) {
			deviceId = UUID.randomUUID().toString();
			ApplicationPrefs.putString(this._ctx, "deviceId", deviceId);
		}

		return deviceId;
	}

	// --------------------- Event notifications

	public void addEventListener(Integer id, IEventNotification event) {
		this._notifications.put(id, event);
	}

	public void removeEventListener(Integer id) {
		this._notifications.remove(id);
	}

	/**
	 * Delivery is deferred to the handler thread and the listener is looked up only when the
	 * runnable runs, so a listener removed in between is not called; before open or after close
	 * the event is dropped.
	 */
	public void notifyEvent(final Integer id) {
		if (_handler != null) {
			try {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (_notifications.containsKey(id))
							_notifications.get(id).onEvent(null);
					}
				});
			}

			catch (Exception ex) {

			}

		}
	}

	/**
	 * Same flow as the payload-free variant, but passes data to onEvent.
	 */
	public void notifyEvent(final Integer id, final Object data) {
		if (_handler != null) {
			try {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (_notifications.containsKey(id))
							_notifications.get(id).onEvent(data);
					}
				});
			}

			catch (Exception ex) {

			}

		}
	}

}
