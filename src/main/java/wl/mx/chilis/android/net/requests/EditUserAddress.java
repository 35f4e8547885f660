/*
 * Replaces an existing address of the logged-in customer with a PUT of the given JSON and parses
 * the reply into an Address. It builds its URL with the same builder as DeleteUserAddress, so one
 * id reaches the same resource for both requests. Both the id and the JSON are stored for copy().
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.Address;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class EditUserAddress extends JsonRequest<Address> {

    private JSONObject mParams;
    private int mAddressId;

    public EditUserAddress(int addressId, JSONObject params, Listeners.FPLoadingListener loadingListener,
            VolleyListener<Address> listener) {
        // The id picks the resource in the URL; the body is whatever the caller put in params.
        super(Method.PUT, APIUrls.getCustomerAddressUrlWithId(addressId),
                params.toString(), listener, loadingListener,
                new TypeToken<Address>() {}.getType());
        mParams = params;
        mAddressId = addressId;
    }

    @Override
    protected JsonRequest<Address> copy() {
        // The id comes first, matching the constructor's parameter order.
        return new EditUserAddress(mAddressId, mParams, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_UPDATING_ADDRESS;
    }
}
