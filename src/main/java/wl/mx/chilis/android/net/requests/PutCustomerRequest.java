/*
 * Sends the customer's JSON by PUT to the customer URL that PostCustomerRequest posts to, and
 * decodes the reply as a sorted map of strings. The body is serialized when the request is built.
 * The JSONObject is kept so copy() can rebuild the same request.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;

import java.util.TreeMap;

import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.JsonRequestWithMap;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class PutCustomerRequest extends JsonRequestWithMap {
    /**
     * Kept for copy(), which serializes it again, so changes to the object after construction
     * appear in the copy.
     */
    private JSONObject mParameters;

    public PutCustomerRequest(JSONObject parameters, VolleyListener<TreeMap<String, String>> listener, Listeners.FPLoadingListener loadingListener) {
        super(Method.PUT, APIUrls.getCustomerUrl(), parameters.toString(), listener, loadingListener, new TypeToken<TreeMap<String, String>>() {}.getType());

        mParameters = parameters;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new PutCustomerRequest(mParameters, mVolleyListener, mLoadingListener);
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        // Declares to the base request that a logged-in session is needed.
        return true;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_SAVING_USER_INFORMATION;
    }
}
