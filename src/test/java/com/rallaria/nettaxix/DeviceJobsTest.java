/*
 * Drives FActivity through jobs that use the phone's own services: settings and language, calling,
 * GPS and the map, push messages, text size and push registration. Each test starts from ready()
 * and acts on views, dialogs and shadows. Results that Robolectric does not carry from one
 * activity to another are handed back with receiveResult. Push intents are built by push() and run
 * through the broadcast receiver and GcmIntentService by deliver(), and the map and marker state
 * is then read from FActivity fields.
 */
package com.rallaria.nettaxix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.rallaria.nettaxix000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Jobs that run on the phone and Play services. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends AppTestBase {

	@Test
	public void settingsSavePhoneAndLanguage_aShortPhoneAsksAgain() {
		FActivity a = ready();
		a.findViewById(R.id.ButtonSetting).performClick();
		Intent asked = started(a, SettingsActivity.class);
		// The settings screen is built from the exact intent FActivity started, and edits to its
		// preferences are persisted in shared preferences.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, asked).setup().get();
		((EditTextPreference) s.findPreference(SettingsActivity.KEY_PREFERENCE_myphone)).setText("601-202-303");
		((ListPreference) s.findPreference(SettingsActivity.KEY_PREFERENCE_lang)).setValue("2");
		s.finish();
		// Only the return is signalled; FActivity reloads the stored values itself, turning
		// "601-202-303" into "601202303", and language value "2" turns the button labels into
		// English.
		shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("601202303", FActivity.strMyPhone);
		assertEquals("ORDER A TAXI", text(a, R.id.ButtonNoweDuzy));
		assertEquals("Cancel order", text(a, R.id.ButtonOdwolaj));
		assertEquals("GPS", text(a, R.id.ButtonGPS));

		// A two-digit number is refused on the next return: FActivity shows a toast and opens the
		// settings again.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("myphone", "12").commit();
		shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("Wpisz swój nr telefonu", toast());
		assertNotNull(started(a, SettingsActivity.class));
	}

	@Test
	public void callOneNumber_chooseOfTwo_orAskForStatus() {
		FActivity a = ready();
		a.findViewById(R.id.ButtonDzwon).performClick();
		// With no call-centre number stored, calling only prompts for STATUS.
		assertEquals("Naciśnij przycisk STATUS aby zainicjować aplikację", toast());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("callcen", "324220000").commit();
		// Relaunched after each change to the stored numbers, so the new activity starts with the
		// current values.
		a = launch().get();
		a.findViewById(R.id.ButtonDzwon).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:324220000", call.getDataString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("callcen2", "324220001").commit();
		a = launch().get();
		a.findViewById(R.id.ButtonDzwon).performClick();
		// With two numbers stored, a chooser dialog appears; item 1 dials the second number.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("tel:324220001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void gpsButton_offOpensSettings_onShowsPositionAndMovesCamera() {
		FActivity a = ready();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the button shows a toast and a dialog whose positive button opens the
		// system location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.ButtonGPS).performClick();
		assertEquals("\nNieustalona pozycja GPS. \nWłącz GPS i wyjdź na zewnątrz.", toast());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper and must run before the started intent can
		// be read.
		idle();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(50.0953, 18.5419);
		// Zooming out first shows that the zoom of 21 afterwards comes from the GPS button, not
		// from an earlier camera move.
		a.mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomOut());
		a.findViewById(R.id.ButtonGPS).performClick();
		assertEquals("lat=+50.095300 \nlon=+18.541900 \ndokładność=+8.0 metr.", toast());
		assertEquals(50.0953, a.mMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(21f, a.mMap.getCameraPosition().zoom, 0);

		// started without location permission: a map but no start marker
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		FActivity b = launch().get();
		assertNull(b.marker_start);
		b.findViewById(R.id.ButtonGPS).performClick();
		assertEquals("lat=+50.095300 \nlon=+18.541900 \ndokładność=+8.0 metr.", toast());
		deliver(push(null, "cmd_car_toast", "VDEx").putExtra("lat", "50.097").putExtra("lon", "18.542"));
		assertEquals(50.097, b.marker_car.getPosition().latitude, 1e-9);
	}

	/**
	 * A null type leaves message_type out, which the service treats as an ordinary command
	 * message.
	 */
	static Intent push(String type, String command, String display) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		if (type != null) gcm.putExtra("message_type", type);
		gcm.putExtra("command", command);
		gcm.putExtra("display", display);
		return gcm;
	}

	/** A GCM intent as Play services delivers it: broadcast, receiver, service. */
	void deliver(Intent gcm) {
		app.sendBroadcast(gcm);
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		idle();
	}

	@Test
	public void pushMessages() throws Exception {
		FActivity a = ready();
		// The display extra travels Base64-encoded, so the test encodes the UTF-8 text the same
		// way.
		String words = Base64.encodeToString("Taxi czeka pod blokiem".getBytes("UTF-8"), Base64.DEFAULT);
		deliver(push(null, "cmd_toast", words));
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("Dyspozytor napisał:\n\nTaxi czeka pod blokiem\n", asked.getStringExtra("Header"));
		CDMessage m = Robolectric.buildActivity(CDMessage.class, asked).setup().get();
		((EditText) m.findViewById(R.id.EditText01)).setText("Już schodzę");
		m.findViewById(R.id.ButtonTAK).performClick();
		// The reply text goes back to FActivity, which sends it to the server; the toast appears
		// only after the background request completes.
		shadowOf(a).receiveResult(asked, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		waitFor(() -> toast().startsWith("Wiadomość do centrali przyjęta."));

		// A car push carries coordinates as strings; marker_car moves to them and is titled
		// "Taxi".
		Intent car = push(null, "cmd_car_toast", Base64.encodeToString("T11".getBytes("UTF-8"), Base64.DEFAULT));
		deliver(car.putExtra("lat", "50.097").putExtra("lon", "18.542"));
		assertEquals(50.097, a.marker_car.getPosition().latitude, 1e-9);
		assertEquals("Taxi", a.marker_car.getTitle());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Typed pushes produce their own toasts; over the whole test exactly one notification is
		// posted.
		deliver(push("send_error", "x", "y"));
		assertTrue(toast().startsWith("Send error: "));
		deliver(push("deleted_messages", "x", "y"));
		assertTrue(toast().startsWith("Deleted messages on server: "));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The undecodable display "y" reaches the message screen as "error decode", and the
		// activity stays open.
		assertEquals("Dyspozytor napisał:\n\nerror decode\n", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("Header"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void gpsFixesFillRequests_mapZoomsAndTheDraggedMarkerIsOrdered() throws Exception {
		FActivity a = ready();
		// The first location places marker_start and zooms to 17; a later one updates
		// gps_lattitude but leaves the marker where it was.
		fix(50.0953, 18.5419);
		Map<String, String> request = new HashMap<String, String>();
		a.putCommonRequest(request);
		assertEquals("+50.095300", request.get("GPS_latt"));
		assertEquals("+18.541900", request.get("GPS_long"));
		assertEquals(50.0953, a.marker_start.getPosition().latitude, 1e-9);
		assertEquals(17f, a.mMap.getCameraPosition().zoom, 0);
		fix(50.2, 18.6);
		assertEquals(50.2, FActivity.gps_lattitude, 1e-9);
		assertEquals(50.0953, a.marker_start.getPosition().latitude, 1e-9);

		// The map's built-in zoom buttons carry framework ids, so they are looked up through
		// Resources.getSystem(); each click changes zoom by 1: 17 to 18, then down twice to 16.
		a.findViewById(Resources.getSystem().getIdentifier("zoomIn", "id", "android")).performClick();
		assertEquals(18f, a.mMap.getCameraPosition().zoom, 0);
		a.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android")).performClick();
		a.findViewById(Resources.getSystem().getIdentifier("zoomOut", "id", "android")).performClick();
		assertEquals(16f, a.mMap.getCameraPosition().zoom, 0);

		// The order uses the dragged marker's position, not the last GPS reading, and the geocoder
		// result for it fills the road field.
		a.mMap.dragMarker(a.marker_start, new LatLng(50.0880, 18.5230));
		a.findViewById(R.id.ButtonNoweDuzy).performClick();
		Intent form = awaitStarted(a, Job.class);
		assertEquals(50.0880, form.getDoubleExtra("gps_lattitude", 0), 1e-9);
		assertEquals("Gliwicka", form.getStringExtra("road"));
	}

	@Test
	public void listeningResumesAfterAStop_andARefusedRegistrationIsReported() {
		FActivity a = ready();
		// Stopping and starting the shared listener must resume updates: the next location still
		// reaches gps_lattitude.
		FActivity.listenerGPS.stopListening();
		FActivity.listenerGPS.startListening(a);
		fix(50.2, 18.6);
		assertEquals(50.2, FActivity.gps_lattitude, 1e-9);

		// Targeting SDK 31 makes PhoneLocationManager refuse the GpsStatus listener, and the
		// refusal reaches the user as a toast.
		app.getApplicationInfo().targetSdkVersion = 31;
		new ListenerGPS().startListening(a);
		idle();
		assertEquals("GPS error GpsStatus APIs not supported, please use GnssStatus APIs instead", toast());
	}

	/**
	 * One tap at (10,10): down at the given time and up 50 ms later, both as the same gesture.
	 */
	static void tap(View v, long at) {
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void doubleTapCyclesTextSizeAndKeepsIt() {
		// Stored font index 8 starts the scrolling text at 50 px.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("nCenteFontNo", 8).commit();
		FActivity a = ready();
		TextView scroll = (TextView) a.findViewById(R.id.textScroll);
		assertEquals(50f, scroll.getTextSize(), 0);
		long t = SystemClock.uptimeMillis();
		tap(scroll, t);
		// Two taps 150 ms apart form a double tap that moves to the next size, 14; the pair 1000
		// ms later is a separate double tap, giving 20.
		tap(scroll, t + 150);
		assertEquals(14f, scroll.getTextSize(), 0);
		tap(scroll, t + 1000);
		tap(scroll, t + 1150);
		assertEquals(20f, scroll.getTextSize(), 0);
		// The chosen size is stored, so a fresh launch opens at 20.
		a = launch().get();
		assertEquals(20f, ((TextView) a.findViewById(R.id.textScroll)).getTextSize(), 0);
	}

	@Test
	public void testMessageIsSentAfterRegistration() throws Exception {
		ready();
		// Registration runs in the background and stores its id under PROPERTY_REG_ID in the
		// "FActivity" preferences; the second launch finds it there.
		waitFor(() -> app.getSharedPreferences("FActivity", 0).contains(FActivity.PROPERTY_REG_ID));
		FActivity a = launch().get();
		a.TestGCM();
		waitFor(() -> "Sent message aaaaaa".equals(toast()));
	}
}
