// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
