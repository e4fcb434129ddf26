/*
 * Shared setup for the Robolectric job tests. Before each test it makes sure StandIns from
 * stubs/servers is running, points the JVM HTTP proxy at it and clears FActivity's static state.
 * Tests then call grantAll, storePhone and launch, or ready() for all three. The static helpers
 * post a location, pump the main looper, poll background work with a deadline, and read back
 * started intents, toasts and view text.
 */
package com.rallaria.nettaxix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The phone's part shared by the job tests: a fresh install with the app's hosts pointed at the
 * stand-ins in stubs/servers, permissions, launching FActivity.
 */
public abstract class AppTestBase {
	static StandIns servers;
	Application app;

	@Before
	public void freshInstall() throws Exception {
		if (servers == null) servers = StandIns.start(0, new File("stubs/servers"));
		System.setProperty("http.proxyHost", "localhost");
		// Reset on every test, because a test may point the proxy port elsewhere.
		System.setProperty("http.proxyPort", Integer.toString(servers.port()));
		app = RuntimeEnvironment.getApplication();
		// FActivity keeps its GPS listener, address list and last coordinates in static fields,
		// which would otherwise carry one test's state into the next.
		FActivity.listenerGPS = null;
		FActivity.listAdresy = new ArrayList<Adresy>();
		FActivity.gps_lattitude = 0;
		FActivity.gps_longitude = 0;
		FActivity.gps_accuracy = 0;
	}

	void grantAll() {
		// Grants location and calling only, the two permissions FActivity asks for.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
	}

	void storePhone(String phone) {
		// commit() writes synchronously, so the number is already stored when launch() starts the
		// activity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("myphone", phone).commit();
	}

	ActivityController<FActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(FActivity.class, launcher).setup();
	}

	/** Launches with permissions granted and a phone number stored, as after the first setup. */
	FActivity ready() {
		return ready("600100200");
	}

	FActivity ready(String phone) {
		grantAll();
		storePhone(phone);
		return launch().get();
	}

	/** A GPS fix, as the phone's location service gives it. */
	static void fix(double lat, double lon) {
		android.location.Location loc = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(8);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		// The location goes to the LocationManager shadow, so it reaches the app through its
		// registered listeners, like a real reading; accuracy 8 is the value the GPS toast shows.
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		// Listener callbacks are delivered on the main looper, so it is drained before returning.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (AsyncTask, servers) run until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15-second deadline; each round drains the main looper (where AsyncTask results land),
		// checks the condition, then sleeps 20 ms so background threads and servers can make
		// progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The intent among those the activity started (newest first) that opens the given screen. */
	static Intent started(android.app.Activity a, Class<?> screen) {
		Intent i;
		// getNextStartedActivity removes each intent it returns, so intents for other screens that
		// come up before the match are discarded; null when none matches.
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
		return null;
	}

	static Intent awaitStarted(final android.app.Activity a, final Class<?> screen) throws Exception {
		final Intent[] found = new Intent[1];
		// The one-element array carries the match out of the lambda, which can only capture
		// effectively final variables.
		waitFor(() -> (found[0] = started(a, screen)) != null);
		return found[0];
	}

	static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Maps "no toast yet" to "" so callers can use startsWith and equals without a null check.
		return text == null ? "" : text;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
