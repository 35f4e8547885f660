/*
 * Requests reverse geocoding for a latitude and longitude with the URL flag set to false and reads
 * the answer as a ServerAnswer of Area. The coordinates are kept in final fields so copy can
 * rebuild the same request with the same listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetReverseGeocodingPolygonRequest extends JsonRequest<ServerAnswer<Area>> {
	private final double mLatitude;
    private final double mLongitude;

	public GetReverseGeocodingPolygonRequest(double latitude, double longitude, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<Area>> listener) {
		// Same URL builder as the areas request, but with false as the last argument and Area as
		// the parsed type.
		super(Method.GET, APIUrls.getReverseGeocodingUrl(latitude, longitude, false), null, listener,loadingListener, new TypeToken<ServerAnswer<Area>>() {}.getType());
		mLatitude = latitude;
        mLongitude = longitude;
	}

	@Override
	protected JsonRequest<ServerAnswer<Area>> copy() {
		return new GetReverseGeocodingPolygonRequest(mLatitude, mLongitude, mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
	}
}
