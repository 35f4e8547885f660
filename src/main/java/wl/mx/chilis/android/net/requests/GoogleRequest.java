/*
 * Builds and sends Google Maps web-service requests for autocomplete, geocode and place details.
 * The constructor formats the endpoint from API_BASE and the request type, adds the standard
 * parameters and, for GET, appends them to the URL. The response body is decoded with Gson into
 * the given class and passed to GoogleResponseListener. A counter pairs showLoading with
 * hideLoading, so delivery, error and cancel release the indicator only as many times as start
 * showed it. The cache key leaves out session_token, and an error removes the cached entry under
 * that key.
 */
package wl.mx.chilis.android.net.requests;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.FPLog;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.serverUtils.Network;

/** Google Maps API request. */
public class GoogleRequest<T> extends Request<T> {

    /**
     * The %s takes the request type; for example "/geocode" gives ".../maps/api/geocode/json".
     */
    private static final String API_BASE = "https://maps.googleapis.com/maps/api%s/json";

    /**
     * Requests for autocomplete suggestions
     */
    public static final String TYPE_AUTOCOMPLETE = "/place/autocomplete";
    /**
     * Request for automatically obtaining formatted address and location per latitude/longitude
     * coordinates.
     **/
    public static final String TYPE_GEOCODE = "/geocode";

    /**
     * Requests additional details about the Place, such as its complete address, phone number, and
     * user rating and reviews.
     */
    public static final String TYPE_DETAILS = "/place/details";

    public static final String RESPONSE_STATUS_NO_RESULTS = "ZERO_RESULTS";
    public static final String RESPONSE_STATUS_OK = "OK";
    /**
     * Passed with every show and hide call to the loading listener; withForceLoading sets it.
     */
    protected boolean mShowLoadingForced = false;
    /** True if sensor information is used to determine location. */
    private static final boolean USE_SENSOR = true;
    /**
     * Filled with the stored country code; a code of "de" gives "country:de".
     */
    private static final String COUNTRY_COMPONENT_FORMAT = "country:%s";
    /**
     * When the caller supplies a map, this is that same map object, because getBaseParams adds to
     * it and returns it.
     */
    private Map<String, String> mParams;
    private GoogleResponseListener<T> mResponseListener;
    private final Class<T> mClass;
    private Listeners.FPLoadingListener mLoadingListener;
    /**
     * Counts shows not yet matched by a hide, so hideLoading never calls the listener more often
     * than showLoading did.
     */
    private int mShowLoadingCount = 0;

    public GoogleRequest(int method, Class<T> tClass, String type, String apiKey, GoogleResponseListener<T> listener, Response.ErrorListener errorListener, Listeners.FPLoadingListener loadingListener, Map<String, String> params) {
        // getBaseParams runs three times here. With a caller map, each run writes the same keys
        // into that one map again, so the result does not change. With null, each run builds its
        // own map with the same contents.
        super(method, getUrl(method, getRequestUrl(type), getBaseParams(apiKey, type, params)), errorListener);
        FPLog.d("GOOGLE_TAG", getUrl(method, getRequestUrl(type), getBaseParams(apiKey, type, params)));
        mClass = tClass;
        mParams = getBaseParams(apiKey, type, params);
        mResponseListener = listener;
        mLoadingListener = loadingListener;
    }

    public GoogleRequest(Class<T> tClass, String type, String apiKey, GoogleResponseListener<T> listener, Response.ErrorListener errorListener, Listeners.FPLoadingListener loadingListener, Map<String, String> params) {
        this(Method.GET, tClass, type, apiKey, listener, errorListener, loadingListener, params);
    }

    private static String getRequestUrl(String requestType) {
        // A null type gives a null URL.
        return (requestType != null) ? wl.mx.chilis.android.utils.serverUtils.APIUrls.onServer(String.format(API_BASE, requestType)) : null;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String getCacheKey() {
        // For GET, getUrl() already contains the encoded query, and the map's text is appended
        // after it.
        String key = getUrl();
        if (getParams() != null) {
            // Leave the session token out of the cache key
            String sessionToken = mParams.get("session_token");
            // session_token is taken out only for the duration of building the key and is then put
            // back. Two autocomplete requests that differ only in their token therefore share one
            // cache entry.
            mParams.remove("session_token");
            key += "?" + mParams.toString();
            if (sessionToken != null)
                mParams.put("session_token", sessionToken);
        }
        return key;
    }

    private static Map<String, String> getBaseParams(String apiKey, String action, Map<String, String> params) {
        if (params == null) {
            // A null map is replaced by a new empty one, so callers may pass null.
            params = new ArrayMap<String, String>();
        }

        // Geocode requests get neither the key nor the country filter
        if (!TYPE_GEOCODE.equals(action)) {
            // Only autocomplete requests are limited to types=geocode.
            if (TYPE_AUTOCOMPLETE.equals(action))
                params.put("types", "geocode");
            params.put("key", apiKey);
            String countryComponent = String.format(COUNTRY_COMPONENT_FORMAT, SharedPreferencesData.getCountryCode());
            params.put("components", countryComponent);
        }
        // Every type, geocode included, gets the sensor flag and the device locale's language
        // code, for example "es".
        params.put("sensor", String.valueOf(USE_SENSOR));
        params.put("language", Locale.getDefault().getLanguage());

        return params;
    }

    public static String getUrl(int method, String url, Map<String, String> params) {
        // Only GET puts the parameters in the URL. Other methods get the bare URL, and Volley
        // sends getParams() as the request body instead.
        return method == Method.GET ? url + "?" + UrlUtils.encodeParameters(params) : url;
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Uses the same key getCacheKey builds, so a failed request does not leave a cached entry
        // behind.
        Network.getQueue().getCache().remove(getCacheKey());//remove cache on error
        hideLoading();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Response result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            T data = null;
            Gson gson = new Gson();


            // Malformed JSON is swallowed, and the request then succeeds with null data instead of
            // reporting an error.
            try {
                data = gson.fromJson(jsonString, mClass);
            } catch (JsonParseException e){
            }

            result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener is optional; the loading indicator is hidden either way.
        if (mResponseListener != null) {
            mResponseListener.onSuccess(response);
        }
        hideLoading();
    }

    /**
     * Nothing is counted when there is no loading listener, so hideLoading then does nothing
     * either.
     */
    public void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(mShowLoadingForced, R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING);
            mShowLoadingCount++;
        }
    }

    public void hideLoading() {
        // Once the count reaches zero, extra calls such as a cancel after delivery no longer reach
        // the listener.
        if (mLoadingListener != null && mShowLoadingCount > 0) {
            mShowLoadingCount--;
            mLoadingListener.hideLoading(mShowLoadingForced, R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING);
        }
    }

    /**
     * Shows loading before the request is queued, so the later hide from delivery, error or cancel
     * has a show to match.
     */
    public void start() {
        showLoading();
        FPLog.d("FoodpandaRequest", this.getUrl());
        try {
            FPLog.d("FoodpandaRequest", this.getHeaders().toString());
        } catch (AuthFailureError authFailureError) {
        }
        Network.getQueue().add(this);
    }

    /**
     * Must be called before start, because showLoading reads the flag at that moment.
     */
    public GoogleRequest<T> withForceLoading() {
        mShowLoadingForced = true;
        return this;
    }

    @Override
    public void cancel() {
        // Cancelling also releases the loading indicator.
        super.cancel();
        hideLoading();
    }

    /**
     * Carries only success; errors go to the Volley ErrorListener given to the constructor.
     */
    public interface GoogleResponseListener<T> {
        void onSuccess(T response);
    }

}
