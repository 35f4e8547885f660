/*
 * Sends an email and password as a JSON body in a POST to the user-token endpoint and has the
 * JsonRequest base parse the reply into OAuthData. The constructor builds the body once through
 * getParams and hands it to the base class. It also keeps both credentials so that copy can build
 * a new request with the same body.
 */
package wl.mx.chilis.android.net.requests;

import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class UserTokenRequest extends JsonRequest<OAuthData> {

    private final String mEmail;

    private final String mPassword;

    public UserTokenRequest(final VolleyListener<OAuthData> listener, final Listeners.FPLoadingListener loadingListener, String email, String password) {
        super(Method.POST, APIUrls.getUserTokenUrl(), buildParamsString(email, password), listener, loadingListener, new TypeToken<OAuthData>() {
        }.getType());
        this.mEmail = email;
        this.mPassword = password;
        // Caching is switched off so that each login goes to the server rather than being answered
        // from a stored response.
        setShouldCache(false);
    }

    private static String buildParamsString(String email, String password) {
        JSONObject params = getParams(email, password);
        // For any non-null JSONObject the instanceof test is true, so the instrumented toString
        // branch is the one that runs.
        return params instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) params) : params.toString();
    }

    public static JSONObject getParams(String email, String password) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("password", password);
        } catch (final JSONException e) {
        }
        return obj;
    }

    @Override
    protected JsonRequest<OAuthData> copy() {
        // The stored listeners and credentials are passed back through the constructor, which
        // rebuilds the same JSON body and again turns caching off.
        UserTokenRequest request = new UserTokenRequest(mVolleyListener, mLoadingListener, mEmail, mPassword);
        return request;
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_LOGGING_IN;
    }
}
