// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}

	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
	UiSettings uiSettings = new UiSettings();
	OnMarkerClickListener clickListener;
	OnMarkerDragListener dragListener;
	boolean myLocationEnabled;

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/**
	 * The camera jumps at once, unlike Google Maps, which moves it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The renderer's part of a finger dragging a draggable marker to a new position. */
	public void dragMarker(Marker marker, LatLng to) {
		// The marker's draggable option is not checked, and onMarkerDrag fires once, while Google
		// Maps fires it throughout the drag.
		if (dragListener != null) dragListener.onMarkerDragStart(marker);
		marker.setPosition(to);
		if (dragListener != null) {
			dragListener.onMarkerDrag(marker);
			dragListener.onMarkerDragEnd(marker);
		}
	}
}
