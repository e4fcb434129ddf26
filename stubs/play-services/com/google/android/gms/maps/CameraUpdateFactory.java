// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		CameraUpdate update = new CameraUpdate();
		update.target = latLng;
		update.zoom = zoom;
		return update;
	}

	/**
	 * Padding is ignored here, while Google Maps keeps that many pixels free at each edge.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate update = new CameraUpdate();
		update.bounds = bounds;
		return update;
	}

	public static CameraUpdate zoomIn() {
		CameraUpdate update = new CameraUpdate();
		update.zoomBy = 1;
		return update;
	}

	public static CameraUpdate zoomOut() {
		CameraUpdate update = new CameraUpdate();
		update.zoomBy = -1;
		return update;
	}
}
