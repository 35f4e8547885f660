/*
 * Posts an order as JSON to the order URL and decodes the reply as a CheckoutResponse. The body is
 * serialized from the JSONObject when the request is built. The object itself is kept so copy()
 * can rebuild the same request with the same listeners.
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

public class PostOrderRequest extends JsonRequest<CheckoutResponse>{

    /**
     * Kept for copy(), which serializes it again, so later changes to the object appear in the
     * copy's body.
     */
    private JSONObject mParameters;

    public PostOrderRequest(JSONObject parameters, VolleyListener<CheckoutResponse> listener, Listeners.FPLoadingListener loadingListener) {
        super(Method.POST, APIUrls.getOrderUrl(), parameters.toString(), listener, loadingListener, new TypeToken<CheckoutResponse>() {}.getType());

        mParameters = parameters;
    }

    @Override
    protected JsonRequest<CheckoutResponse> copy() {
        return new PostOrderRequest(mParameters, mVolleyListener, mLoadingListener);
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
