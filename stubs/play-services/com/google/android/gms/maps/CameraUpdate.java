// Stand-in for the Google Maps renderer (not served, bound to Google's servers): only the members
// the app calls; it keeps markers and camera and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
	LatLng target;
	float zoom = Float.NaN;
	float zoomBy;
	LatLngBounds bounds;

	CameraPosition apply(CameraPosition from) {
		LatLng newTarget = from.target;
		float newZoom = from.zoom + zoomBy;
		if (bounds != null) {
			newTarget = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
					bounds.northeast.longitude - bounds.southwest.longitude);
			// The zoom comes from the span alone, so a 1-degree box gives log2(360) ≈ 8.5. Google
			// Maps also fits the box to the view size and padding.
			newZoom = (float) (Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
		}
		if (target != null) newTarget = target;
		if (!Float.isNaN(zoom)) newZoom = zoom;
		return new CameraPosition(newTarget, Math.max(2f, Math.min(21f, newZoom)));
	}
}
