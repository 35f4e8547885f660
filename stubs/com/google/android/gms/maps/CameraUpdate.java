// Stand-in for Google Maps' CameraUpdate: a change applied to the camera (a whole position, or a zoom level).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition mPosition;
	private final float mZoom;

	CameraUpdate(CameraPosition position, float zoom) {
		mPosition = position;
		mZoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		if (mPosition != null) {
			return mPosition;
		}
		return new CameraPosition(current.target, mZoom);
	}
}
