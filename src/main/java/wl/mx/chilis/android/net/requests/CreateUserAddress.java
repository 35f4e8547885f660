/*
 * Adds an address for the logged-in customer by POSTing the given JSON and parses the server's
 * reply into an Address. copy() sends the same JSONObject again with the same listeners.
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

public class CreateUserAddress extends JsonRequest<Address> {

    JSONObject mParams;
    
    public CreateUserAddress(JSONObject params, Listeners.FPLoadingListener loadingListener,
            VolleyListener<Address> listener) {
        // The URL builder always gets a fixed 0 here, so every new address goes to the same URL
        // whatever the params hold.
        super(Method.POST, APIUrls.getCustomerAddressesUrl3(0),
                params.toString(), listener,
                loadingListener, new TypeToken<Address>(){}.getType());
        // Kept by reference, so copy() serializes its current contents.
        mParams = params;
    }

    @Override
    protected JsonRequest<Address> copy() {
        return new CreateUserAddress(mParams, mLoadingListener, mVolleyListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CREATING_NEW_ADDRESS;
    }

}
