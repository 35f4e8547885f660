/*
 * Creates a guest customer by POSTing the given JSON to a fixed URL and parses the reply into a
 * GuestUser. It does not override hasToBeLoggedIn, and it shows the order-creation text while
 * loading.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.checkout.GuestUser;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class CreateGuestAccount extends JsonRequest<GuestUser> {

    /**
     * Package-private and reused by copy(); changing it between sends changes what a later copy
     * sends.
     */
    JSONObject mParams;

    public CreateGuestAccount(JSONObject params, Listeners.FPLoadingListener loadingListener,
            VolleyListener<GuestUser> listener) {
        super(Method.POST, APIUrls.getCreateGuestUrl(), params.toString(), listener,
                loadingListener, new TypeToken<GuestUser>(){}.getType());
        // Kept so that copy() can serialize the same object again.
        mParams = params;
    }

    @Override
    protected JsonRequest<GuestUser> copy() {
        return new CreateGuestAccount(mParams, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CREATING_ORDER;
    }

}
