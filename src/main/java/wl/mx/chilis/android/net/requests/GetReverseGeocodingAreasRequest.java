/*
 * Requests reverse geocoding for a latitude and longitude and reads the JSON into a ServerAnswer
 * of ReverseResponse, with the area-details loading message. The coordinates are kept in final
 * fields so copy can rebuild the same request with the same listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.data.models.reverseGeocoding.ReverseResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetReverseGeocodingAreasRequest extends JsonRequest<ServerAnswer<ReverseResponse>> {
	private final double mLatitude;
    private final double mLongitude;
	public GetReverseGeocodingAreasRequest(double latitude, double longitude, Listeners.FPLoadingListener loadingListener, VolleyListener<ServerAnswer<ReverseResponse>> listener) {
		// Passing true as the last URL argument is what sets this apart from the polygon request,
		// which passes false for the same coordinates.
		super(Method.GET, APIUrls.getReverseGeocodingUrl(latitude, longitude, true), null, listener,loadingListener, new TypeToken<ServerAnswer<ReverseResponse>>() {}.getType());
		mLatitude = latitude;
        mLongitude = longitude;
	}

	@Override
	protected JsonRequest<ServerAnswer<ReverseResponse>> copy() {
		return new GetReverseGeocodingAreasRequest(mLatitude, mLongitude, mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
	}
}
