/*
 * Replaces Robolectric's LocationManager for these tests. GpsStatus listener registration is
 * refused only when the app targets an SDK above 30, which is what the targetSdkVersion test in
 * DeviceJobsTest relies on.
 */
package com.rallaria.nettaxix;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The phone's part: add/removeGpsStatusListener are refused only to apps that target above SDK 30. */
@Implements(LocationManager.class)
public class PhoneLocationManager extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// At target 30 or below, it reports success without registering anything with the shadow.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= 30) return true;
		return super.addGpsStatusListener(listener);
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		// Matches the add side: nothing was registered at 30 or below, so nothing is removed.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30) super.removeGpsStatusListener(listener);
	}
}
