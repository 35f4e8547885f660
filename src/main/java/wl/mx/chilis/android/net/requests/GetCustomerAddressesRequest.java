/*
 * Fetches the customer's saved addresses for one vendor id. Parsing goes through JsonRequest using
 * an Address deserializer that the constructor registers.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

/**
 *
 * Get the customer's addresses for a vendor
 */
public class GetCustomerAddressesRequest extends JsonRequest<ArrayList<Address>> {

    private int mVendorId;

    public GetCustomerAddressesRequest(int vendorId, Listeners.FPLoadingListener loadingListener,
                                       VolleyListener<ArrayList<Address>> listener) {
        super(Method.GET, APIUrls.getCustomerAddressesUrl3(vendorId), null, listener,
                loadingListener, new TypeToken<ArrayList<Address>>() {
        }.getType());
        mVendorId = vendorId;

        // Registered after super() has run, so it applies to every parse of this request,
        // including copies, which register it again.
        setDeserializer(Address.ADDRESS_DESERIALIZER, Address.class);
    }

    @Override
    protected JsonRequest<ArrayList<Address>> copy() {
        return new GetCustomerAddressesRequest(mVendorId, mLoadingListener,
                mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOADING_ADDRESSES;
    }
}
