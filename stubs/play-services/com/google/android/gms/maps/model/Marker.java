// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps.model;

public class Marker {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		// Draggable is not carried over from the options.
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latLng) {
		position = latLng;
	}

	public String getTitle() {
		return title;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
