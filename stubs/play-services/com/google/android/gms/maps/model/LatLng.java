// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored unchanged, while Google Maps clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
