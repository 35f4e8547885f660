/*
 * Fetches the city list with a GET and leaves parsing to JsonRequest, which is given the
 * ArrayList<City> type token. copy() rebuilds an identical request from the same two listeners,
 * since the request holds no other state.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetAllCitiesRequest extends JsonRequest<ArrayList<City>> {

	public GetAllCitiesRequest(Listeners.FPLoadingListener loadingListener,
			VolleyListener<ArrayList<City>> listener) {
		super(Method.GET, APIUrls.getCityListUrl(), null, listener,
				loadingListener, new TypeToken<ArrayList<City>>() {
				}.getType());
	}

	@Override
	protected JsonRequest<ArrayList<City>> copy() {
		return new GetAllCitiesRequest(mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_CITIES_LOADING;
	}

}
