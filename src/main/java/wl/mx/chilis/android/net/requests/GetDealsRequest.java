/*
 * Fetches the deals for an area with a GET and leaves parsing to JsonRequest. The listener is also
 * held in its own field, and copy() rebuilds the request from that field, the stored area and the
 * base loading listener.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.Deal;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetDealsRequest extends JsonRequest<ArrayList<Deal>> {

    /**
     * Passed again to APIUrls.getDealsListUrl by copy().
     */
    private Area mArea;
    private VolleyListener<ArrayList<Deal>> mListener;

    public GetDealsRequest(Area area, Listeners.FPLoadingListener loadingListener,
                           VolleyListener<ArrayList<Deal>> listener) {
        super(Method.GET, APIUrls.getDealsListUrl(area), null, listener,
                loadingListener, new TypeToken<ArrayList<Deal>>() {
        }.getType());


        mArea = area;
        mListener = listener;
    }

    @Override
    protected JsonRequest<ArrayList<Deal>> copy() {
        return new GetDealsRequest(mArea, mLoadingListener, mListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_DEALS;
    }

}
