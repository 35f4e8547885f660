/*
 * Posts an order as JSON to the guest-order URL and decodes the reply as a CheckoutResponse. The
 * body string is fixed when the request is built, and the JSONObject is kept so copy() can rebuild
 * it.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.CheckoutResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class PostGuestOrderRequest extends JsonRequest<CheckoutResponse>{

    /**
     * Kept for copy(), which serializes it again, so changes made to it after construction appear
     * in the copy.
     */
    private JSONObject mParameters;

    public PostGuestOrderRequest(JSONObject parameters, VolleyListener<CheckoutResponse> listener, Listeners.FPLoadingListener loadingListener) {
        super(Method.POST, APIUrls.getPostGuestOrderUtl(), parameters.toString(), listener, loadingListener, new TypeToken<CheckoutResponse>() {}.getType());

        mParameters = parameters;
    }

    @Override
    protected JsonRequest<CheckoutResponse> copy() {
        return new PostGuestOrderRequest(mParameters, mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        // Declares to the base request that a logged-in session is needed.
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_CREATING_ORDER;
    }
}
