/*
 * Loads a vendor for an id and area, then chains a GetVendorMetaData request with the same
 * listeners, so the listener receives the vendor with its meta data filled in. Only a null vendor
 * reaches the listener directly from this request.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class GetVendorRequest extends JsonRequest<Vendor> {

	private int mVendorId;
	private Area mArea;
	public GetVendorRequest(int vendorId, Area area,Listeners.FPLoadingListener loadingListener, VolleyListener<Vendor> listener) {
		super(Method.GET, APIUrls.getVendorUrl(vendorId,area), null, listener,loadingListener, new TypeToken<Vendor>() {}.getType() );

		mVendorId = vendorId;
		mArea = area;
	}

	@Override
	protected void deliverResponse(Vendor data) {
		// the vendor is delivered to the listener once its meta data is loaded
		if(data!=null){
		    new GetVendorMetaData(data, mLoadingListener, mVolleyListener).start();
            // Hides this request's own loading; the follow-up request carries on with the same
            // loading listener.
            hideLoading();
		}else{
		    super.deliverResponse(data);
		}
	}
	
	@Override
	protected JsonRequest<Vendor> copy() {
		return new GetVendorRequest(mVendorId, mArea, mLoadingListener, mVolleyListener);
	}

	@Override
	protected int getLoadingMessageResource() {
		return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
	}
}
