/*
 * Requests the areas for an address, city and area id, lets JsonRequest parse the ServerAnswer,
 * and then sorts its data list in place by Area's natural order. The three constructor arguments
 * are kept in fields only so copy() can rebuild the same URL.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.models.ServerAnswer;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

/**
 * 
 * Get the areas by sending the address information
 * 
 */
public class GetAreaByPolygon extends JsonRequest<ServerAnswer<Area>> {

	private String mAddress;
	private City mCity;
	private int mAreaId;

	public GetAreaByPolygon(String address, City city, int areaId,
			Listeners.FPLoadingListener loadingListener,
			VolleyListener<ServerAnswer<Area>> listener) {

		super(Method.GET, APIUrls.getAreaByPolygon(address, city, areaId),
				null, listener, loadingListener,
				new TypeToken<ServerAnswer<Area>>() {
				}.getType());
		mAddress = address;
		mCity = city;
		mAreaId = areaId;
	}

	@Override
	protected com.android.volley.Response<ServerAnswer<Area>> parseResponse(
			NetworkResponse response) {
		// Only the list inside the result is changed. The same Response object is returned, so the
		// cache entry set by the base parse is kept.
		Response<ServerAnswer<Area>> test = super.parseResponse(response);
		// A null result or data list is passed through unsorted instead of failing, so an
		// error response still reaches the listener.
		if (test.result != null && test.result.getDataList() != null) {
			Collections.sort(test.result.getDataList());
		}

		return test;
	}

	@Override
	protected JsonRequest<ServerAnswer<Area>> copy() {
		return new GetAreaByPolygon(mAddress, mCity, mAreaId, mLoadingListener,
				mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
	}

}
