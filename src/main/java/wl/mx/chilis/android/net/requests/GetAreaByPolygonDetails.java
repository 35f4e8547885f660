/*
 * Fetches one Area by its extended details id, which JsonRequest parses through the Area type
 * token. The id is stored so copy() can rebuild the request with the same URL and listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

/**
 * 
 * Get details for a specific area from a list of areas
 * 
 */
public class GetAreaByPolygonDetails extends JsonRequest<Area> {

	/**
	 * Holds the same id that goes to APIUrls.getAreaByPolygonDetails; only copy() reads it.
	 */
	private String mExtendedDetailsId;

	public GetAreaByPolygonDetails(String extendedDetailsId,
			Listeners.FPLoadingListener loadingListener, VolleyListener<Area> listener) {

		super(Method.GET,
				APIUrls.getAreaByPolygonDetails(extendedDetailsId), null,
				listener, loadingListener, new TypeToken<Area>() {
				}.getType());

		mExtendedDetailsId = extendedDetailsId;
	}

	@Override
	protected JsonRequest<Area> copy() {
		return new GetAreaByPolygonDetails(mExtendedDetailsId, mLoadingListener,
				mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
	}

}
