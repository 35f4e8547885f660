// Stand-in for Google Maps' Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
