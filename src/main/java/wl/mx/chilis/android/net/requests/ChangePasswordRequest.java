/*
 * Changes the customer's password with a PUT of the given JSON to a fixed URL and requires a
 * logged-in user. The reply is parsed into a sorted map of strings through JsonRequestWithMap. The
 * constructor does not call setShouldCache, so caching stays at the base default.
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

public class ChangePasswordRequest extends JsonRequestWithMap {

    /**
     * Kept by reference, so copy() serializes its current contents again.
     */
    private final JSONObject mParameters;

    public ChangePasswordRequest(JSONObject parameters, Listeners.FPLoadingListener loadingListener,
                                 VolleyListener<TreeMap<String, String>> listener)
    {
        // parameters must be non-null, since it is serialized before the request exists.
        super(Method.PUT, APIUrls.getChangePasswordUrl(), parameters.toString(), listener, loadingListener, 
                new TypeToken<TreeMap<String,String>>() {}.getType());
        
        mParameters = parameters;
    }
    
    @Override
    protected JsonRequest<TreeMap<String, String>> copy() {
        return new ChangePasswordRequest(mParameters, mLoadingListener, mVolleyListener);
    }
    
    @Override
    protected boolean hasToBeLoggedIn() {
        return true;
    }
    
    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_UPDATING_PASSWORD;
    }
}
