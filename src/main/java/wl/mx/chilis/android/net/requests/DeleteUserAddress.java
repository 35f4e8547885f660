/*
 * Deletes one of the logged-in customer's addresses with a DELETE to a URL built from its id. It
 * sends no body, and it declares Void because no payload is read from the reply. copy() reuses the
 * stored id and listeners.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class DeleteUserAddress extends JsonRequest<Void> {

    /**
     * Kept so that copy() can rebuild the same URL.
     */
    private int mAddressId;

    public DeleteUserAddress(int addressId, Listeners.FPLoadingListener loadingListener, VolleyListener<Void> listener) {
        super(Method.DELETE, APIUrls.getCustomerAddressUrlWithId(addressId), null, listener, loadingListener,
                new TypeToken<Void>() {}.getType());
        mAddressId = addressId;
    }

    @Override
    protected JsonRequest<Void> copy() {
        return new DeleteUserAddress(mAddressId, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }
    
    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DELETING_ADDRESS;
    }
}
