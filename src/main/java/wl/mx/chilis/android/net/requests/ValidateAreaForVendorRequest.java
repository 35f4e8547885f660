/*
 * Asks the server, with a GET that has no body, whether a vendor delivers to an area, and expects
 * a Boolean reply. The URL is built from the vendor id and the area, and both are kept so that
 * copy can rebuild an identical request.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class ValidateAreaForVendorRequest extends JsonRequest<Boolean> {

    private int mVendorId;

    private Area mArea;

    public ValidateAreaForVendorRequest(int vendorId, Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<Boolean> listener) {
        // The null argument is the request body, because everything the server needs is carried in
        // the URL.
        super(Method.GET, APIUrls.getValidateVendorArea(vendorId, area), null, listener, loadingListener, new TypeToken<Boolean>() {
        }.getType());
        mVendorId = vendorId;
        mArea = area;
    }

    @Override
    protected JsonRequest<Boolean> copy() {
        // The argument order differs from the base call: vendor id and area come first, then the
        // loading listener, then the result listener.
        return new ValidateAreaForVendorRequest(mVendorId, mArea, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CHECKOUT_RESTAURANT_DELIVERING;
    }

}
