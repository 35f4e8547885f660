/*
 * Sends the customer's JSON by POST to the customer URL and decodes the reply as a sorted map of
 * strings. The body is serialized from the JSONObject when the request is built. The object itself
 * is kept so copy() can rebuild the request. The request declares that a logged-in user is
 * required.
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

public class PostCustomerRequest extends JsonRequestWithMap {
    /**
     * Kept for copy(); the copy serializes the object's current contents again, so later changes
     * to it appear in the copy's body.
     */
    private JSONObject mParameters;

    public PostCustomerRequest(JSONObject parameters, VolleyListener<TreeMap<String, String>> listener, Listeners.FPLoadingListener loadingListener) {
        super(Method.POST, APIUrls.getCustomerUrl(), parameters.toString(), listener, loadingListener, new TypeToken<TreeMap<String, String>>() {}.getType());

        mParameters = parameters;
    }

    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new PostCustomerRequest(mParameters, mVolleyListener, mLoadingListener);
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
