/*
 * Covers FActivity's start: the main screen with map, text and labels, push registration and GPS
 * listening, the permission and phone prompts, and what happens when permissions are granted or
 * refused. It also covers the timed hiding of the system bars and CLingue's fallback from English
 * to Polish texts.
 */
package com.rallaria.nettaxix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.rallaria.nettaxix000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void opensMainScreenRegistersAndListensToGps() throws Exception {
		final FActivity a = ready();
		assertNotNull(a.mMap);
		assertNotNull(a.marker_start);
		assertTrue(text(a, R.id.textScroll).startsWith("Gamma Cars\nDziękujemy za wybór firmy Gamma Cars\nRybnik"));
		assertEquals("ZAMÓW TAXI", text(a, R.id.ButtonNoweDuzy));
		assertEquals("Status", text(a, R.id.ButtonStatus));
		assertEquals("Odwołaj zlecenie", text(a, R.id.ButtonOdwolaj));
		assertEquals("Wiadomość", text(a, R.id.buttonZapiszAdres));
		assertNull(shadowOf(a).getNextStartedActivity());
		// With permissions and a phone number, start-up leaves the shared GPS listener running and
		// starts registration in the background.
		assertTrue(FActivity.listenerGPS.mListening);
		waitFor(() -> !a.getSharedPreferences("FActivity", Context.MODE_PRIVATE).getString(FActivity.PROPERTY_REG_ID, "").isEmpty());
	}

	@Test
	public void withoutPermissionsAndPhoneAsksForBoth() {
		FActivity a = launch().get();
		// With nothing granted and no phone stored, FActivity asks for both permissions, opens the
		// settings and creates no GPS listener.
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE }, request.requestedPermissions);
		assertNotNull(started(a, SettingsActivity.class));
		assertNull(FActivity.listenerGPS);
	}

	@Test
	public void bothGrantedRestartsWithGps() {
		storePhone("600100200");
		FActivity a = launch().get();
		// Permissions are granted before the callback, so the restart FActivity starts for itself
		// sees them; launch() then plays that restart.
		grantAll();
		a.onRequestPermissionsResult(124, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertFalse(a.isFinishing());
		assertNotNull(started(a, FActivity.class));
		launch();
		assertTrue(FActivity.listenerGPS.mListening);
	}

	@Test
	public void oneRefusedClosesWithToast() {
		FActivity a = launch().get();
		// A single refusal closes the activity after a toast.
		a.onRequestPermissionsResult(124, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertEquals("Location permission is required to show the user's location on map.", toast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tapTogglesControlsAndTheyHideAgain() {
		FActivity a = ready();
		View content = a.findViewById(R.id.fullscreen_content);
		// After 10 s the controls have hidden themselves, with navigation hidden; a tap shows
		// everything (visibility 0), and 9 s later they are hidden again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertNotEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		content.performClick();
		assertEquals(0, content.getSystemUiVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertNotEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// Two taps toggle twice, so the bars end up hidden again with fullscreen set.
		content.performClick();
		content.performClick();
		assertNotEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Test
	public void CLingue_fallsBackToPolishWhereEnglishIsEmpty() {
		CLingue lingue = new CLingue();
		// Index 1 holds the language name, "Polski" by default.
		assertEquals("Polski", lingue.getText(1));
		lingue.setText(60, 1, "Tekst");
		lingue.setText(60, 2, "");
		lingue.setText(61, 1, "Tak");
		lingue.setText(61, 2, "Yes");
		// In language 2, an empty text falls back to the language-1 text, while a non-empty one is
		// used as is.
		lingue.setLanguage(2);
		assertEquals("Tekst", lingue.getText(60));
		assertEquals("Yes", lingue.getText(61));
	}
}
