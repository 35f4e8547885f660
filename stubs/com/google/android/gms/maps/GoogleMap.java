// Stand-in for Google Maps' GoogleMap: no renderer; keeps the camera, the markers and the my-location flag it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private final List<Marker> mMarkers = new ArrayList<>();
	private boolean mMyLocationEnabled;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	/**
	 * No permission check; Google Maps throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.apply(mCameraPosition);
	}

	/** Nothing is drawn, so the animation ends at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
