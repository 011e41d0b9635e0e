/*
 * Wraps the platform location and sensor managers so callers register plain receiver callbacks
 * instead of platform listeners. The constructor picks one location provider and fetches both
 * managers. Each add call wraps the receiver in a new listener, records it in a set and in a
 * receiver-keyed map, and registers it with the manager; remove and close undo these steps. The
 * map is what makes registration idempotent per receiver. Separately, four last-position values
 * are stored, and every setter notifies Observable observers.
 */
package com.milavia.library.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;

public class GpsUtility extends Observable {

	private static final String TAG = "GpsUtility";
	
	/**
	 * Assigned as a side effect of getLocationProvider, so it stays null until that runs; the
	 * constructor calls it first, before any listener or proximity alert can use it.
	 */
	LocationManager _locMan;
	SensorManager _sensorManager;
	String _locProvider;
	HashSet<GpsLocationListener> _gpsListeners = new HashSet<GpsLocationListener>();
	HashSet<OrientationListener> _orientationListeners = new HashSet<OrientationListener>();
	/**
	 * Holds at most one listener per receiver; removal looks the listener up here.
	 */
	HashMap<LocationUpdateReceiver, GpsLocationListener> _registeredGpsListeners = new HashMap<LocationUpdateReceiver, GpsLocationListener>(); 
	HashMap<OrientationUpdateReceiver, OrientationListener> _registeredOrientationListeners = new HashMap<OrientationUpdateReceiver, OrientationListener>();
	
	private double _lastLon;
	private double _lastLat;
	private double _lastAltitude;

	private static final String NOT_AVAIL = "N/A";
	private float _lastAccuracy;			


	
	public GpsUtility(Context context) {		
		_locProvider = getLocationProvider(context);
		_sensorManager = getSensorManager(context);		
	}
	
	public SensorManager getSensorManager(Context context) {
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public String getLocationProvider(Context context) {
		return getLocationProvider(getDefaultLocationCriteria(), context);
	}

	public String getLocationProvider(Criteria locCriteria, Context context) {
		
		_locMan  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// The second argument is true, so only enabled providers are considered; the result is
		// null when none matches the criteria.
		String bestProvider = _locMan.getBestProvider(locCriteria, true);
		
		if (bestProvider == null) {
			// Relaxes the caller's Criteria object in place, so a caller that reuses it afterwards
			// sees medium accuracy.
			locCriteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
			bestProvider = _locMan.getBestProvider(locCriteria, true);
			// Only when no enabled provider meets medium accuracy either, the first provider from
			// getAllProviders is used, whether or not it is enabled.
			if (bestProvider == null)
				bestProvider = _locMan.getAllProviders().get(0);
		}
				
		return bestProvider;		
	}

	public Criteria getDefaultLocationCriteria() {
		
		Criteria criteria = new Criteria();
		// Asks for fine accuracy, no altitude, bearing or cost, and medium power;
		// getLocationProvider falls back to medium accuracy if no enabled provider matches.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);	
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		return criteria;
		
	}

	public void addLocationListener(LocationUpdateReceiver callback, int minTimeBetweenUpdates, int minDistanceBetweenUpdates) {		
		// A receiver already registered is ignored, so calling again with different time or
		// distance limits leaves the first registration unchanged.
		if (!_registeredGpsListeners.containsKey(callback)) {
			GpsLocationListener l = new GpsLocationListener();
			l.setLocationUpdateCallback(callback);
			_gpsListeners.add(l);
			_registeredGpsListeners.put(callback,  l);
			// Updates come from the provider chosen at construction, with the minimum time in
			// milliseconds and the minimum distance in metres, as the platform API defines them.
			_locMan.requestLocationUpdates(_locProvider, minTimeBetweenUpdates, minDistanceBetweenUpdates, l);		
		}		
	}
	
	public void removeLocationListener(LocationUpdateReceiver callback) {
		// Unknown receivers are a no-op; the listener leaves both collections before the platform
		// stops sending it updates.
		if (_registeredGpsListeners.containsKey(callback)) {
			GpsLocationListener l = _registeredGpsListeners.get(callback);
			_gpsListeners.remove(l);
			_registeredGpsListeners.remove(callback);
			_locMan.removeUpdates(l);	
		}		
	}

	public boolean containsLocationListener(LocationUpdateReceiver callback) {
		return _registeredGpsListeners.containsKey(callback) ;		
	}

	/**
	 * A callback already registered is ignored, as for location listeners; a new one is
	 * registered at UI sensor delay.
	 */
	public void addOrientationListener(OrientationUpdateReceiver callback) {		
		if (!_registeredOrientationListeners.containsKey(callback)) {
			OrientationListener l = new OrientationListener();
			l.setOrientationUpdateCallback(callback);
			_orientationListeners.add(l);
			_registeredOrientationListeners.put(callback, l);			
			_sensorManager.registerListener(l, _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
		}
	}
	

    public void removeOrientationListener(OrientationUpdateReceiver callback) {
    	if (_registeredOrientationListeners.containsKey(callback)) {
			OrientationListener l = _registeredOrientationListeners.get(callback);
			_orientationListeners.remove(l);
			_registeredOrientationListeners.remove(callback);
			_sensorManager.unregisterListener(l);	    		
    	}
    	
    }


	public void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
		_locMan.addProximityAlert(latitude, longitude, radius, expiration, intent);
	}

	public void removeProximityAlert(PendingIntent intent) {
		_locMan.removeProximityAlert(intent);
	}
	
	/**
	 * Unregisters every listener from both managers and empties all four collections, so receivers
	 * can be added again afterwards.
	 */
	public void close() {
		
		for (GpsLocationListener l : _gpsListeners) {
			_locMan.removeUpdates(l);
		}
		
		for (OrientationListener o : _orientationListeners) {
			_sensorManager.unregisterListener(o);
		}
		_gpsListeners.clear();
		_orientationListeners.clear();
		_registeredGpsListeners.clear();
		_registeredOrientationListeners.clear();		
	}

	public double get_lastLon() {
		return _lastLon;
	}

	/**
	 * Each setter fires its own notification, so updating all four values notifies observers four
	 * times; setChanged is needed because notifyObservers does nothing without it.
	 */
	public void set_lastLon(double _lastLon) {
		this._lastLon = _lastLon;
		setChanged();
		notifyObservers();
	}

	public double get_lastLat() {
		return _lastLat;
	}

	public void set_lastLat(double _lastLat) {
		this._lastLat = _lastLat;
		setChanged();
		notifyObservers();
	}

	public double get_lastAltitude() {
		return _lastAltitude;
	}

	public void set_lastAltitude(double _lastAltitude) {
		this._lastAltitude = _lastAltitude;
		setChanged();
		notifyObservers();
	}

	public float get_lastAccuracy() {
		return _lastAccuracy;
	}

	public void set_lastAccuracy(float _lastAccuracy) {
		this._lastAccuracy = _lastAccuracy;
		setChanged();
		notifyObservers();
	}


	
}
