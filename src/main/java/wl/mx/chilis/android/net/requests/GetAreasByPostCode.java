/*
 * Looks up the areas for a post code in a city and returns them as a list parsed by JsonRequest.
 * parseResponse keeps the parsed list but wraps it in a new success Response whose cache entry
 * comes from HttpHeaderParser.parseCacheHeaders on this response.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetAreasByPostCode extends JsonRequest<ArrayList<Area>> {

	private String mPostCode;
	private City mCity;

	/**
	 * Argument order is city then post code, the reverse of the field order, and copy() passes
	 * them in this order.
	 */
	public GetAreasByPostCode(City city, String postCode,
			Listeners.FPLoadingListener loadingListener,
			VolleyListener<ArrayList<Area>> listener) {
		super(Method.GET, APIUrls.getAreaByPostCodeUrl(city, postCode), null,
				listener, loadingListener, new TypeToken<ArrayList<Area>>() {
				}.getType());
		mPostCode = postCode;
		mCity = city;
	}

	@Override
	protected com.android.volley.Response<ArrayList<Area>> parseResponse(
			NetworkResponse response) {
		Response<ArrayList<Area>> test = super.parseResponse(response);

		// A failed base parse is passed on as is, so its error reaches the listener.
		if (!test.isSuccess()) {
			return test;
		}
		// Any cache entry set by the base parse is replaced by one parsed from this response's
		// headers.
		return com.android.volley.Response.success(test.result,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected JsonRequest<ArrayList<Area>> copy() {
		return new GetAreasByPostCode(mCity, mPostCode, mLoadingListener,
				mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
	}

}
