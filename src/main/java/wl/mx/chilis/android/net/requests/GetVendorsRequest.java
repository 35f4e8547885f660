/*
 * Loads the vendor list for an area. By default the parsed list is not delivered straight away:
 * deliverResponse starts a GetVendorsMetaData request with that list and the same listener, so the
 * listener receives the vendors only after their metadata has been merged in. hasMetadata(false)
 * turns the chaining off, and the list is then delivered directly.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetVendorsRequest extends JsonRequest<ArrayList<Vendor>> {
    /**
     * Kept so the chained metadata request can be handed the same listener.
     */
    private VolleyListener<ArrayList<Vendor>> mListener;
    private Area mArea;
    /**
     * Defaults to true, so metadata is fetched unless hasMetadata(false) is called.
     */
    private boolean mWithMetadata = true;

    public GetVendorsRequest(Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<ArrayList<Vendor>> listener) {
        super(Method.GET, APIUrls.getVendorsList(area), null, listener, loadingListener, new TypeToken<ArrayList<Vendor>>() {}.getType());

        mArea = area;
        mListener = listener;
    }

    @Override
    protected void deliverResponse(ArrayList<Vendor> response) {
        if(mWithMetadata){
            // Chain a metadata request that enriches the vendors before delivering them
            JsonRequest<?> request = new GetVendorsMetaData(mArea, response, mLoadingListener, mListener);
            // The forced-loading flag is carried over to the chained request.
            if (mShowLoadingForced)
                request.withLoadingForced();
            request.start();
            // Called after the chained request has started, so this request's loading state ends
            // only once the follow-up is underway.
            hideLoading();
        } else {
            super.deliverResponse(response);
        }
    }

    @Override
    protected JsonRequest<ArrayList<Vendor>> copy() {
        // The copy keeps the metadata flag as well as the area and listeners.
        return new GetVendorsRequest(mArea, mLoadingListener, mListener).hasMetadata(mWithMetadata);
    }

    /**
     * Sets the flag and returns this, so it can be chained after the constructor.
     */
    public JsonRequest<ArrayList<Vendor>> hasMetadata(boolean hasMetaData){
        this.mWithMetadata = hasMetaData;
        return this;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_SEARCHING_RESTAURANTS;
    }
}
