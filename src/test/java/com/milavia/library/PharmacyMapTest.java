/*
 * Drives the pharmacy list screen and the map screen under Robolectric, starting each from a plain
 * Intent after openServices has set up Services and waited for AppDataManager to hold its five
 * entries. A location fix is injected through the shadow LocationManager, and the main looper is
 * idled so the map reacts before any assertion. Taps on the map are built from the map's own
 * projection. The tests check list rows, marker overlays, centring on the first fix, and the
 * distances the map writes back into the same Pharmacy objects that openServices returned. They
 * also check the marker callout, the details dialog and the Intents that its action rows start.
 */
package com.milavia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.milavia.AppTestBase;
import com.milavia.library.activities.CustomGoogleMapView;
import com.milavia.library.activities.GoogleMapViewActivity;
import com.milavia.library.activities.PharmacyActivity;
import com.milavia.library.datamanagers.AppDataManager;
import com.milavia.library.gps.DistanceUtil;
import com.milavia.library.gps.GpsUtility;
import com.milavia.library.gps.OrientationUpdateReceiver;
import com.milavia.library.models.Pharmacy;
import com.milavia.library.services.Services;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The pharmacy list and the map, started by their Intents as the client app does. */
public class PharmacyMapTest extends AppTestBase
{
	// West of the pharmacies (all in Midtown Manhattan), a few miles away but on the map at zoom 10.
	static final double FIX_LAT = 40.70, FIX_LON = -74.15;

	/** The client app's start: Services opened on its context, AppDataManager's prefetch done. */
	ArrayList<Pharmacy> openServices() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The context-taking getInstance comes first; every later call in these tests uses the
		// no-argument form and relies on this call having run.
		Services.getInstance(app).setDisplayMetrics(app.getResources().getDisplayMetrics());
		AppDataManager data = (AppDataManager)Services.getInstance().getDataManager("AppDataManager");
		// The prefetch runs asynchronously, so this polls; every test counts on exactly five
		// entries, and the map tests later read distances back from these same objects.
		waitUntil(() -> data.getPharmacies().size() == 5);
		return data.getPharmacies();
	}

	GoogleMapViewActivity openMap()
	{
		Context app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so the map view exists and
		// has its overlays before a test inspects it.
		return Robolectric.buildActivity(GoogleMapViewActivity.class, new Intent(app, GoogleMapViewActivity.class)).setup().get();
	}

	/** The device's part: the location provider reports a fix. */
	static void fix(double lat, double lon)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Both the wall-clock time and the elapsed-realtime stamp are set to now, since Android
		// treats a Location without them as incomplete.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// Idling the main looper runs the queued location callbacks, so the map has handled the
		// fix before this method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap on the map just above the entry's point, on its pin. */
	static void tapMarker(GoogleMapViewActivity map, Pharmacy pharmacy)
	{
		CustomGoogleMapView view = (CustomGoogleMapView)map.findViewById(R.id.mapview);
		// GeoPoint takes integer microdegrees, so each coordinate is scaled by 1E6 and truncated;
		// for example, 40.75 becomes 40750000.
		Point pt = view.getProjection().toPixels(new GeoPoint((int)(pharmacy.latitude * 1E6), (int)(pharmacy.longitude * 1E6)), null);
		long now = SystemClock.uptimeMillis();
		// DOWN and UP use the same pixel and are 50 ms apart, giving a press with no movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pt.x, pt.y - 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pt.x, pt.y - 4, 0));
	}

	static String text(View parent, int id)
	{
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	static int icon(View row)
	{
		// The shadow records the resource id that the drawable was loaded from, so rows can be
		// compared against R.drawable constants.
		return shadowOf(((ImageView)row.findViewById(R.id.pharmacy_row_icon)).getDrawable()).getCreatedFromResId();
	}

	static View row(ListView list, int position)
	{
		// A null convertView makes the adapter build a fresh row, so any position can be inspected
		// whether or not it is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void pharmacyListShowsEachEntry() throws Exception
	{
		openServices();
		PharmacyActivity screen = Robolectric.buildActivity(PharmacyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PharmacyActivity.class)).setup().get();
		ListView list = (ListView)screen.findViewById(R.id.pharmacy_layout_list);
		assertEquals(5, list.getAdapter().getCount());

		View first = row(list, 0);
		assertEquals("Midtown Pharmacy", text(first, R.id.pharmacy_row_name));
		assertEquals("350 7th Ave, New York, NY 10001", text(first, R.id.pharmacy_row_address));
		// No fix has arrived yet, so every row shows the no-GPS text in place of a distance.
		assertEquals("(no GPS data)", text(first, R.id.pharmacy_row_distance));
		assertEquals(R.drawable.icon_rx, icon(first));
		// Position 3 is a physician entry in the same list, and it gets the doctor icon instead of
		// the Rx one.
		View physician = row(list, 3);
		assertEquals("Penn Family Practice", text(physician, R.id.pharmacy_row_name));
		assertEquals(R.drawable.icon_doc, icon(physician));
	}

	@Test
	public void mapHasAMarkerPerEntryAndTheFirstFixCentresItAndFillsDistances() throws Exception
	{
		ArrayList<Pharmacy> pharmacies = openServices();
		GoogleMapViewActivity map = openMap();
		CustomGoogleMapView view = (CustomGoogleMapView)map.findViewById(R.id.mapview);
		// The pharmacy pins, the physician pins, and the location overlay above them.
		assertEquals(3, view.getOverlays().size());
		ImageView locate = (ImageView)map.findViewById(R.id.google_map_location);
		// The locate button stays disabled until the first fix arrives.
		assertFalse(locate.isEnabled());

		fix(FIX_LAT, FIX_LON);
		assertTrue(locate.isEnabled());
		Point centre = view.getProjection().toPixels(new GeoPoint((int)(FIX_LAT * 1E6), (int)(FIX_LON * 1E6)), null);
		// After the first fix, the projection puts the fix at the view's centre, using integer
		// halves of the width and height.
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), centre);
		for (Pharmacy p : pharmacies)
			assertEquals(DistanceUtil.haversine_mi(FIX_LAT, FIX_LON, p.latitude, p.longitude), p.distance, 1e-9);
		// intValue truncates the miles, so the first entry's distance is shown as 8.
		assertEquals(8, pharmacies.get(0).distance.intValue());

		// The list of the same entries now gives their distances.
		map.findViewById(R.id.google_map_list).performClick();
		ListView list = (ListView)ShadowDialog.getLatestDialog().findViewById(R.id.pharmacy_layout_list);
		// The list row shows the same truncated figure in the form "(N miles)".
		assertEquals("(8 miles)", text(row(list, 0), R.id.pharmacy_row_distance));
	}

	@Test
	public void tappingAMarkerTogglesItsCalloutWhoseButtonsShowDetailsAndDirections() throws Exception
	{
		ArrayList<Pharmacy> pharmacies = openServices();
		GoogleMapViewActivity map = openMap();
		fix(FIX_LAT, FIX_LON);
		Pharmacy clinic = pharmacies.get(4);
		CustomGoogleMapView view = (CustomGoogleMapView)map.findViewById(R.id.mapview);
		// The callout is the map view's first child, and it starts hidden until a marker is
		// tapped.
		View callout = view.getChildAt(0);
		assertEquals(View.INVISIBLE, callout.getVisibility());

		tapMarker(map, clinic);
		assertEquals(View.VISIBLE, callout.getVisibility());
		assertEquals("Garment District Clinic", text(callout, R.id.marker_image_name));
		// The details line is the address, two spaces, and then the truncated miles in
		// parentheses.
		assertEquals("500 8th Ave, New York, NY 10018  (" + clinic.distance.intValue() + " miles)", text(callout, R.id.marker_image_details));

		callout.findViewById(R.id.marker_image_more).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("Garment District Clinic", shadowOf(details).getTitle());
		assertEquals("500 8th Ave, New York, NY 10018", text(details.getWindow().getDecorView(), R.id.pharmacy_details_address));
		ListView actions = (ListView)details.findViewById(R.id.pharmacy_details_actions);
		// The details dialog has four action rows; row 1 shows the phone number.
		assertEquals(4, actions.getAdapter().getCount());
		assertEquals("212-555-0305", actions.getAdapter().getItem(1));
		details.dismiss();

		callout.findViewById(R.id.marker_image_dir).performClick();
		// getNextStartedActivity pops the oldest Intent that the activity has started.
		Intent go = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, go.getAction());
		assertEquals("google.navigation:q=40.7532,-73.9934", go.getDataString());

		// A second tap on the same marker hides the callout again.
		tapMarker(map, clinic);
		assertEquals(View.INVISIBLE, callout.getVisibility());
	}

	@Test
	public void pickingFromTheListShowsThatEntrysDetails() throws Exception
	{
		openServices();
		GoogleMapViewActivity map = openMap();
		map.findViewById(R.id.google_map_list).performClick();
		Dialog listDialog = ShadowDialog.getLatestDialog();
		assertTrue(listDialog.isShowing());
		ListView list = (ListView)listDialog.findViewById(R.id.pharmacy_layout_list);
		assertEquals(5, list.getAdapter().getCount());

		// Position 2 is picked; the id argument is passed as the same value as the position.
		list.performItemClick(row(list, 2), 2, 2);
		// Picking an entry closes the list dialog before the details dialog opens.
		assertFalse(listDialog.isShowing());
		Dialog details = ShadowDialog.getLatestDialog();
		assertTrue(details.isShowing());
		assertEquals("Chelsea Chemists", shadowOf(details).getTitle());
		assertNotNull(details.findViewById(R.id.pharmacy_details_actions));
	}

	@Test
	public void tappingTheCalloutClosesItAndTheSameMarkerOpensItAgain() throws Exception
	{
		ArrayList<Pharmacy> pharmacies = openServices();
		GoogleMapViewActivity map = openMap();
		fix(FIX_LAT, FIX_LON);
		View callout = ((CustomGoogleMapView)map.findViewById(R.id.mapview)).getChildAt(0);
		tapMarker(map, pharmacies.get(4));
		// Tapping the name inside the callout hides it, and the next tap on the same marker must
		// show it again rather than hide it.
		callout.findViewById(R.id.marker_image_name).performClick();
		assertEquals(View.INVISIBLE, callout.getVisibility());
		tapMarker(map, pharmacies.get(4));
		assertEquals(View.VISIBLE, callout.getVisibility());
	}

	@Test
	public void aFixOnLongitudeZeroCountsAsNoGpsData() throws Exception
	{
		ArrayList<Pharmacy> pharmacies = openServices();
		GoogleMapViewActivity map = openMap();
		// The fix is on longitude 0 exactly. It still enables the locate button, but every
		// distance stays at -1 and the row shows the no-GPS text.
		fix(51.4779, 0);
		assertTrue(map.findViewById(R.id.google_map_location).isEnabled());
		for (Pharmacy p : pharmacies)
			assertEquals(-1.0, p.distance, 0);
		map.findViewById(R.id.google_map_list).performClick();
		ListView list = (ListView)ShadowDialog.getLatestDialog().findViewById(R.id.pharmacy_layout_list);
		assertEquals("(no GPS data)", text(row(list, 4), R.id.pharmacy_row_distance));
	}

	@Test
	public void anOrientationReceiverAddedTwiceIsRemovedOnce() throws Exception
	{
		openServices();
		GpsUtility gps = Services.getInstance()._gpsUtility;
		SensorManager sensors = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The receiver is a no-op lambda; only the sensor listener count matters here.
		OrientationUpdateReceiver receiver = event -> {};
		gps.addOrientationListener(receiver);
		gps.addOrientationListener(receiver);
		// Adding the same receiver twice registers only one sensor listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		gps.removeOrientationListener(receiver);
		// A single remove is enough to leave no sensor listeners.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void detailsRowsCallBrowseMailAndNavigate() throws Exception
	{
		openServices();
		GoogleMapViewActivity map = openMap();
		map.findViewById(R.id.google_map_list).performClick();
		ListView list = (ListView)ShadowDialog.getLatestDialog().findViewById(R.id.pharmacy_layout_list);
		list.performItemClick(row(list, 0), 0, 0);
		Dialog details = ShadowDialog.getLatestDialog();
		ListView actions = (ListView)details.findViewById(R.id.pharmacy_details_actions);

		// The expected Intents, by row: navigate, call, browse, then send. Each is written as the
		// action, a space, and the data string.
		String[] expected = {
			"android.intent.action.VIEW google.navigation:q=40.7497,-73.9932",
			"android.intent.action.CALL tel:212-555-0301",
			"android.intent.action.VIEW http://midtown-pharmacy.example",
			"android.intent.action.SEND null" };
		Intent started = null;
		for (int i = 0; i < expected.length; i++)
		{
			// Each action dismisses the dialog, so it is shown again before every click.
			details.show();
			// No row view is passed; the expected Intents show that the position alone chooses the
			// action.
			actions.performItemClick(null, i, i);
			assertFalse(details.isShowing());
			started = shadowOf(map).getNextStartedActivity();
			// The SEND Intent has no data, so getDataString is null and the concatenation gives
			// "null".
			assertEquals(expected[i], started.getAction() + " " + started.getDataString());
		}
		// After the loop, started holds the SEND Intent, whose first EXTRA_EMAIL address is the
		// entry's mail address.
		assertEquals("info@midtown-pharmacy.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
