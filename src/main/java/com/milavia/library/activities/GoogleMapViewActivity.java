/*
 * Shows pharmacies and physicians as map markers, with a callout for the selected marker and
 * dialogs for a list and for details. onCreate builds the views, the hidden callout and both
 * dialogs, and queues _onFirstFix on the location overlay. That runnable computes each pharmacy's
 * distance from the first fix and then rebuilds the overlays on the UI thread, as onResume also
 * does. _currIndex is the selected pharmacy's list position, or -1 for none, and it drives the
 * callout and its buttons. Marker selection, the callout buttons and the details dialog rely on
 * each pharmacy's index matching its position in getPharmacies().
 */
package com.milavia.library.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.milavia.library.R;
import com.milavia.library.activities.MapItemsOverlays.IMapMarkerSelected;
import com.milavia.library.adapters.PharmacyAdapter;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.gps.DistanceUtil;
import com.milavia.library.gps.LocationUpdateReceiver;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.services.Services;
import com.milavia.library.ui.BorderDrawable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GoogleMapViewActivity extends MapActivity implements LocationUpdateReceiver  {
			    
	
	private static final String TAG = "GoogleMapViewActivity";
	/**
	 * Hosts the callout view, which is positioned from the reference point set on each marker
	 * selection and offset by _drawableHeight.
	 */
	CustomGoogleMapView 	mapView;
	MyLocationOverlay myLocation;
	/**
	 * Minimum height of the doctor pin drawable, in pixels; it is both the callout offset and the
	 * upward shift applied to a selected marker's pixel point.
	 */
	int _drawableHeight;
	
	/**
	 * One overlay per pharmacy type, filled by loadOverlays; a pharmacy whose type has no entry
	 * gets no marker.
	 */
	Hashtable<Integer,MapItemsOverlays> 	_itemizeOverlayHash = new Hashtable<Integer,MapItemsOverlays>();
	/**
	 * -1 means no marker is selected; any other value is a position in
	 * _appDataManager.getPharmacies().
	 */
	Integer	_currIndex = Integer.valueOf(-1);

	View _calloutMarker;
	TextView _calloutName;
	TextView _calloutDetails;
	Dialog _pharmacyDialog;
	PharmacyAdapter _pharmAdapter;
	Dialog _pharmacyDetailsDialog;
	ImageView _locationImage;
	ImageView _listImage;
	
	public static final int PROGRESS_DIALOG_IND = 0;
	String _dialogMessageIND = "";
    AppDataManager _appDataManager;
	public static final int PHARMACY_DETAILS_DIALOG = 1;
	RelativeLayout _headerLayout;
	LinearLayout 	 _leftToolbar;
	LinearLayout 	 _rightToolbar;
	TextView _title;
	
	OnItemClickListener _onPharmacyClicked = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Pharmacy pharm = (Pharmacy) parent.getItemAtPosition(position);
			showPharmacyDetails(pharm);
			// The list dialog is closed after the details dialog is shown, so only the details
			// dialog stays on screen.
			_pharmacyDialog.dismiss();
			
		}
	};
	
	final Runnable _onFirstFix = new Runnable() {
		
		@Override public void run() {
			MapController controller = mapView.getController();
			
			controller.animateTo(myLocation.getMyLocation());
			// Fixed zoom level, the same one used by the location button and locationUpdated.
			controller.setZoom(10);
			//compute the distance from the current location to each pharmacy
			double lat = myLocation.getMyLocation().getLatitudeE6()/1E6;
			double lon = myLocation.getMyLocation().getLongitudeE6()/1E6;
    		for(Pharmacy pharmacy : _appDataManager.getPharmacies()){
    	    	// A fix at exactly 0 latitude or 0 longitude counts as no data, and the sentinel
    	    	// -1 makes the callout show "no GPS data" instead of a distance in miles.
    	    	if ((lat != 0) && (lon != 0)) 
    	    		pharmacy.distance = DistanceUtil.haversine_mi(lat, lon, pharmacy.latitude, pharmacy.longitude);
    	    	else pharmacy.distance = -1.0;
    	    }
    	    // post queues the overlay rebuild and the enabling of the location button on the UI
    	    // thread, whatever thread runs this runnable; the button stays disabled until now
    	    // because its click reads myLocation.getMyLocation().
    	    _locationImage.post(new Runnable() {
				
				@Override
				public void run() {
					loadOverlays();
					_locationImage.setEnabled(true);
				}
			});
			
		}
		
	};
	
	IMapMarkerSelected _markerListener = new IMapMarkerSelected(){

		public void onMapMarkerSelected(Object id, GeoPoint pt)
		{
			Integer index = (Integer) id;
			// Tapping the marker that is already selected toggles the callout off and clears the
			// selection.
			if (_currIndex == index.intValue())
			{
				_calloutMarker.setVisibility(View.INVISIBLE);
				_currIndex = -1;
			}
			else
			{
				_currIndex = index.intValue();
				
				Pharmacy pharmacy = _appDataManager.getPharmacies().get(index);
				
				// Degrees are converted to microdegrees and cast truncates toward zero, e.g.
				// latitude 40.1234567 becomes 40123456.
				GeoPoint point= 
          		  new GeoPoint(
          		    (int)(pharmacy.latitude * 1E6), 
          		    (int)(pharmacy.longitude * 1E6));

				mapView.setCalloutReferencePoint(new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()));
				
				MapController controller = mapView.getController();
				
				controller.animateTo(point);
				
				Point tmpPoint = mapView.getProjection().toPixels(point, null);
				// Shifts the point up by the pin height so it sits at the top of the pin instead
				// of its base.
				tmpPoint.y = tmpPoint.y - _drawableHeight;
				

				mapView.getProjection().fromPixels(tmpPoint.x, tmpPoint.y);
				
				
				_calloutName.setText(pharmacy.name);
				String sLoc = "";
				if (pharmacy.distance == -1) sLoc = "  (no GPS data)";
				else sLoc = "  (" + String.valueOf(pharmacy.distance.intValue()) + " miles)";
				_calloutDetails.setText(pharmacy.address + sLoc);
				_calloutMarker.setVisibility(View.VISIBLE);
			}
		}
	};
	
	OnClickListener _onMapItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only reachable from the callout, which is visible only while _currIndex holds a
			// selection.
			Pharmacy pharm = _appDataManager.getPharmacies().get(_currIndex);
			showPharmacyDetails(pharm);

			
		}
	};
	
	
	OnClickListener _onNavigationClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Pharmacy pharmacy = _appDataManager.getPharmacies().get(_currIndex);

	    	if (pharmacy != null) {
	    		 startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + pharmacy.latitude + "," + pharmacy.longitude)));
	    	}
			
		}
	};
	
	
	/**
	 * A tap on the callout body, name or details hides it and clears the selection; the more-info
	 * and directions icons have their own listeners.
	 */
	OnClickListener _onCalloutClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			_currIndex = -1;
			_calloutMarker.setVisibility(View.INVISIBLE);
		}
	};
	
	
	MapItemsCalloutOverlays.IMapCalloutSelected _calloutListener = new MapItemsCalloutOverlays.IMapCalloutSelected()
	{
		
		@Override
		public void onMapCalloutSelected(Object id, GeoPoint geoPoint) {
			Integer index = (Integer) id;
			
			Pharmacy pharmacy = _appDataManager.getPharmacies().get(index);

			GeoPoint point= 
      		  new GeoPoint(
      		    (int)(pharmacy.latitude * 1E6), 
      		    (int)(pharmacy.longitude * 1E6));

			Projection proj = mapView.getProjection();
			Point touchPoint = proj.toPixels(geoPoint, null);
			Point markerPoint = proj.toPixels(point, null);
			
			// Compares screen x only: a touch at or to the right of the marker's x, e.g. touch at
			// 210 with marker at 200, opens the pharmacy, while a touch at 190 does nothing.
			if (touchPoint.x >= markerPoint.x)
				loadPharmacy(pharmacy);
			
		}
	};
	
	public void loadPharmacy(Pharmacy item)
	{
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogID) 
	{
		// Returns the dialogs built in onCreate, so showDialog shows the same instances that
		// showPharmacyDetails refills; an unknown ID gives null.
		Dialog dialog = null;
		
		switch(dialogID)
		{
			case PROGRESS_DIALOG_IND:
			{
				dialog = _pharmacyDialog;
				break;
			}
			case PHARMACY_DETAILS_DIALOG:
			{
				dialog = _pharmacyDetailsDialog;
				break;
			}
			
			default:
				break;
		}
		
		return dialog;
	}
	
	

	@Override
	public void onDestroy() {

		// Detaches the marker listener from every overlay so no selection callback reaches this
		// activity once it is destroyed.
		Enumeration<MapItemsOverlays> e = _itemizeOverlayHash.elements();
		while(e.hasMoreElements())
		{
			MapItemsOverlays overLay = e.nextElement();
			overLay.setItemSelectedListener(null);
		}
		

		super.onDestroy();
	}

	public void onConfiguration(){}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        
        // Must precede setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.google_map_layout);

        mapView = (CustomGoogleMapView)findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true); 
        
        
        _locationImage = (ImageView)findViewById(R.id.google_map_location);
        _locationImage.setImageResource(R.drawable.nav_green);
        _locationImage.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {

				
				MapController controller = mapView.getController();
				
				controller.animateTo(myLocation.getMyLocation());
				controller.setZoom(10);
				
				
			}});
        // Stays disabled until _onFirstFix enables it, since there is no location to animate to
        // before the first fix.
        _locationImage.setEnabled(false);
        
        _listImage = (ImageView)findViewById(R.id.google_map_list);
        _listImage.setImageResource(R.drawable.sort_distance_button);
        _listImage.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {

				// The list dialog is keyed by PROGRESS_DIALOG_IND, which onCreateDialog maps to
				// _pharmacyDialog.
				showDialog(PROGRESS_DIALOG_IND);
			}});
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        _calloutMarker = inflater.inflate(R.layout.google_map_marker, null);
        _calloutName = (TextView)_calloutMarker.findViewById(R.id.marker_image_name);
        _calloutDetails = (TextView)_calloutMarker.findViewById(R.id.marker_image_details);
        // Starts hidden; _markerListener shows it once a marker is selected.
        _calloutMarker.setVisibility(View.INVISIBLE);
        
        _calloutMarker.setOnClickListener(_onCalloutClick);
        _calloutName.setOnClickListener(_onCalloutClick);
        _calloutDetails.setOnClickListener(_onCalloutClick);
        
        ImageView moreInfo = (ImageView)_calloutMarker.findViewById(R.id.marker_image_more);
        moreInfo.setOnClickListener(_onMapItemClick);
        
        ImageView navigation = (ImageView)_calloutMarker.findViewById(R.id.marker_image_dir);
        navigation.setOnClickListener(_onNavigationClick);
        
        GeoPoint testPoint= 
      		  new GeoPoint(
      		    (int)(40 * 1E6), 
      		    (int)(-75 * 1E6));
        // Anchors the callout at a fixed point with its top edge horizontally centred on it;
        // setCalloutReferencePoint supplies the real point on each selection.
        MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT, testPoint, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        
        mapView.addView(_calloutMarker, params);
        
        Drawable drawable1 = getResources().getDrawable(R.drawable.marker_pin_doctor);
        _drawableHeight = drawable1.getMinimumHeight();
        mapView.setCalloutView(_calloutMarker, _drawableHeight);

        myLocation = new MyLocationOverlay(this, mapView);
        // The runnable runs once, when the overlay first gets a fix after onResume enables
        // location.
        myLocation.runOnFirstFix(_onFirstFix);
        
        _appDataManager = (AppDataManager)Services.getInstance().getDataManager("AppDataManager");
        _pharmacyDialog = new Dialog(this);
        _pharmacyDialog.setContentView(R.layout.pharmacy_layout);
        _pharmacyDialog.setTitle(R.string.near_me);
		ListView _pharmacyList = (ListView)_pharmacyDialog.findViewById(R.id.pharmacy_layout_list);
		_pharmAdapter = new PharmacyAdapter();
		// Items are loaded once here, so the list dialog keeps the data present at creation.
		_pharmAdapter.loadItems();
		_pharmacyList.setAdapter(_pharmAdapter);
		
		_pharmacyList.setOnItemClickListener(_onPharmacyClicked);
		
		_pharmacyDetailsDialog = new Dialog(this);
		_pharmacyDetailsDialog.setContentView(R.layout.pharmacy_details);
		
		_title = (TextView) findViewById(R.id.header_title);
	    _leftToolbar = (LinearLayout) findViewById(R.id.standard_tab_toolbar_left);
	    _headerLayout = (RelativeLayout) findViewById(R.id.google_map_layout_header);
	    _rightToolbar = (LinearLayout) findViewById(R.id.standard_tab_toolbar_right);
	    
	    
	    //add back button
	    
	    View v = getLayoutInflater().inflate(R.layout.toolbar_btn, null);

		v.setBackgroundDrawable(BorderDrawable.makeBackButton());
		TextView title = (TextView)v.findViewById(R.id.toolbar_layout_text);
		title.setVisibility(View.VISIBLE);
		
		String backTitle = this.getString(R.string.back);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null)
		{
        	String tmpTitle = extras.getString("title");
        	// A missing or empty "title" extra keeps the default back label.
        	if (tmpTitle != null && !tmpTitle.equals(""))
        		backTitle = tmpTitle;
		}
		title.setText(backTitle);
		
		
	    v.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				finish();
					
				
			}
		});
	    
	    _leftToolbar.addView(v);
	    
	    
	    // Runs after the back button is added, because the title placement depends on the left
	    // toolbar's measured width.
	    layoutHeader();
    }
    
    private void layoutHeader()
    {
    	// measure(0, 0) passes unspecified specs, so each view reports its natural content width
    	// before layout has run.
    	_title.measure(0,0);
    	
    	_headerLayout.measure(0, 0);
		_leftToolbar.measure(0, 0);
		
		//calc center
		int center = _headerLayout.getMeasuredWidth()/2;
		
		
		int leftMeasuresWidth = _leftToolbar.getMeasuredWidth();
		int rightMeasuresWidth = _rightToolbar.getMeasuredWidth();
		int leftToolbarRight = _leftToolbar.getLeft() + leftMeasuresWidth;
		int padding = 12;
		int titleWidth = _title.getMeasuredWidth();
		// Example: header 480 gives center 240; a title 100 wide gives 240 - 50 = 190. A left
		// toolbar ending past 190 pins the title to its right.
		int titleOffsetLeftCenter = center - (titleWidth/2);
		int titleStartLeft = _leftToolbar.getRight() + padding;
		int titleOffsetRightCenter = center + (titleWidth/2);
		// Right limit for the title, e.g. header 480, right toolbar 80 and padding 12 give 480 -
		// 12 - 80 = 388, so a 300-wide title whose centred right edge is 390 is moved left of the
		// right toolbar.
		int titleEndRight = center*2 - padding - rightMeasuresWidth;
		
		int leftID = _leftToolbar.getId();
    	int rightID = _rightToolbar.getId();
		
		// The left-side overlap is checked first and wins when both sides overlap; center 0 means
		// the header has no measured width, and the title is then simply centred.
		if (leftToolbarRight > titleOffsetLeftCenter && center != 0)
		{
			RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			params.addRule(RelativeLayout.RIGHT_OF, leftID);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = 6;
			_title.setLayoutParams(params);
		}
		else if (titleOffsetRightCenter > titleEndRight && center != 0 && rightMeasuresWidth != 0)
		{
			RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			params.addRule(RelativeLayout.LEFT_OF, rightID);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.rightMargin = 6;
			_title.setLayoutParams(params);
		}
		else
		{
			RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);			
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			_title.setLayoutParams(params);
		}
    }
    
    /**
     * Refills the single details dialog for the given pharmacy and shows it; the row list and
     * click handler are replaced on every call.
     */
    public void showPharmacyDetails(Pharmacy pharm)
    {
    	final Pharmacy _pharm = pharm;
    	
		_pharmacyDetailsDialog.setTitle(_pharm.name);
		TextView address = (TextView)_pharmacyDetailsDialog.findViewById(R.id.pharmacy_details_address);
		
		address.setText(_pharm.address);
		
		ListView actions = (ListView)_pharmacyDetailsDialog.findViewById(R.id.pharmacy_details_actions);
		
		// Parallel to the adapter rows: position i in both refers to the same field, and empty or
		// null fields add nothing to either. For example, an address and email with no phone or
		// website give rows [address, email], so tapping row 1 sends an email.
		final ArrayList<String> actionsArray = new ArrayList<String>();
		ArrayAdapter<String> actionsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		if (_pharm.address != null && !_pharm.address.equals("")) {
			actionsAdapter.add(_pharm.address);
			actionsArray.add("address");
		}

		if (_pharm.phone != null && !_pharm.phone.equals("")) {
			actionsAdapter.add(_pharm.phone);
			actionsArray.add("phone");
		}
		
		if (_pharm.website != null && !_pharm.website.equals("")) {
			actionsAdapter.add(_pharm.website);
			actionsArray.add("website");
		}
		
		if (_pharm.email != null && !_pharm.email.equals("")) {
			actionsAdapter.add(_pharm.email);
			actionsArray.add("email");
		}
		
		
		actions.setAdapter(actionsAdapter);
		
		actions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String type = actionsArray.get(position);
				String val = (String)parent.getItemAtPosition(position);
				
				if (type.equals("address")) {
					// The address row opens navigation to the pharmacy's coordinates, not to the
					// address text.
					startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + _pharm.latitude + "," + _pharm.longitude)));
				}
				
				if (type.equals("phone")) {
					String url = "tel:" + val;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);
				} 
				else if (type.equals("website")) {
					Uri uriUrl = Uri.parse(val);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					startActivity(launchBrowser);
				} 
				else if (type.equals("email")) {

			        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			        emailIntent.setType("text/plain");
			        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { val });
			        startActivity(emailIntent);
				}

				// The dialog closes after any row tap.
				_pharmacyDetailsDialog.dismiss();
			}
			
		});
		
		showDialog(PHARMACY_DETAILS_DIALOG);
    }

    public void loadOverlays() {
    	
    	// Serialises rebuilds on the activity, because _onFirstFix and onResume can both trigger
    	// one.
    	synchronized(this)
		{
	    	// The selection is cleared first, because every overlay is replaced and an old index
	    	// no longer matches a visible marker.
	    	_currIndex = -1;
	    	_calloutMarker.setVisibility(View.INVISIBLE);
	    	
	    	List<Overlay> mapOverlays = mapView.getOverlays();
			
	    	Enumeration<MapItemsOverlays> ie = _itemizeOverlayHash.elements();
	    	
	    	//remove from map
	    	while(ie.hasMoreElements())
	    	{
	    		MapItemsOverlays item = ie.nextElement();
	    		item.setItemSelectedListener(null);
	    		item.clearOverlays();
	    		mapOverlays.remove(item);
	    	}
	    	
	    	_itemizeOverlayHash.clear();
	    	
	    	if (myLocation != null) mapOverlays.remove(myLocation);
			
			MapItemsOverlays pharmOverlays = new MapItemsOverlays(getResources().getDrawable(R.drawable.marker_pin_pharmacy), this);
			pharmOverlays.setItemSelectedListener(_markerListener);
			mapOverlays.add(pharmOverlays);
			
			MapItemsOverlays physicianOverlays = new MapItemsOverlays(getResources().getDrawable(R.drawable.marker_pin_doctor), this);
			physicianOverlays.setItemSelectedListener(_markerListener);
			mapOverlays.add(physicianOverlays);
			
			_itemizeOverlayHash.put(Pharmacy.TypePharmacy, pharmOverlays);
			_itemizeOverlayHash.put(Pharmacy.TypePhysician, physicianOverlays);
			
			// myLocation is removed earlier and added back last, so it is drawn after, and on top
			// of, the pin overlays.
			mapOverlays.add(myLocation);
			
			Services.getInstance()._gpsUtility.get_lastLat();
	    	Services.getInstance()._gpsUtility.get_lastLon();
	
	    	
	    	//get list of pharmacies from pharmacy manager, add 'em to the overlay
	    	for(Pharmacy pharmacy : _appDataManager.getPharmacies()){
	    		
	    		GeoPoint point= 
	        		  new GeoPoint(
	        		    (int)(pharmacy.latitude * 1E6), 
	        		    (int)(pharmacy.longitude * 1E6));
	    		
	    		// The marker id is the pharmacy's index, which _markerListener and
	    		// _calloutListener use to look the pharmacy up by list position.
	    		MapItemOverlayItem overlayitem = new MapItemOverlayItem(point, 
	    				pharmacy.name, pharmacy.address, new Integer(pharmacy.index));
	    		
	    		MapItemsOverlays overlay = _itemizeOverlayHash.get(pharmacy.type);
	    		if (overlay != null) overlay.addOverlay(overlayitem);
	    	}
	    	
	    	// Each overlay is populated once, after all of its items have been added.
	    	ie = _itemizeOverlayHash.elements();
	    	while(ie.hasMoreElements())
	    	{
	    		MapItemsOverlays overlay = ie.nextElement();
	    		overlay.doPopulate();
	    	}
	    	
		}
	}
    
    @Override
    protected void onResume() {
    	myLocation.enableMyLocation();
    	myLocation.enableCompass();
    	// Overlays are rebuilt on each resume so the markers reflect the data manager's current
    	// pharmacy list.
    	loadOverlays();
    	super.onResume();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onPause() {
    	// Location and compass updates stop while the activity is paused and restart in onResume.
    	myLocation.disableMyLocation();
    	myLocation.disableCompass();
    	super.onPause();
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }

	@Override
	public void locationUpdated(Location location) {//center the map object on the location
		
    	
    	double lat = location.getLatitude();
    	double lon = location.getLongitude();
    	
    	// Degrees to microdegrees, e.g. 40.5 becomes 40500000.
    	GeoPoint point= 
  		  new GeoPoint(
  		    (int)(lat * 1E6), 
  		    (int)(lon * 1E6));

		MapController controller = mapView.getController();

	      controller.animateTo(point);
	      
	      controller.setZoom(10);
		
	}
}
