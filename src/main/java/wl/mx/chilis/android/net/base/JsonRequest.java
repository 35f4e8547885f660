/*
 * Base Volley JSON request that adds OAuth headers, a loading indicator, language parameters on
 * the URL and unwrapping of the response envelope. Callers configure it with the with* methods and
 * then call start. If OAuth is required and no valid token exists, start hands the request to
 * GetRequestToken; otherwise it shows loading and queues the request. parseNetworkResponse checks
 * the envelope with ApiResponse and deserializes "data" or "data.items" into mType; failures
 * become ApiError or ParseError. Each delivery hides loading, and errors first pass through
 * handleNetworkError, which shows toasts and may restart a clone once after an auth failure.
 */
package wl.mx.chilis.android.net.base;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.net.requests.GetRequestToken;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.FPLog;
import wl.mx.chilis.android.utils.Utils;
import wl.mx.chilis.android.utils.serverUtils.Network;

/**
 * Subclass of {@link com.android.volley.toolbox.JsonRequest} to add some common functionality
 *
 *
 * @param <T> Response model of this request.
 */
public abstract class JsonRequest<T> extends com.android.volley.toolbox.JsonRequest<T> {

    public static final String TAG = "FoodpandaRequest";

    /**
     * On by default; when true, start needs a valid token and getHeaders adds the Authorization
     * header.
     */
    protected boolean mRequireOAuth = true;
    protected boolean mShowLoadingForced = false;
    /**
     * Null means getData formats dates as "HH:mm".
     */
    protected String mDateFormat;
    protected final Listeners.FPLoadingListener mLoadingListener;
    /**
     * Used together with mDeserializerClass: getData registers this adapter for that class.
     */
    protected JsonDeserializer<?> mDeserializer;
    protected Class<?> mDeserializerClass;
    protected VolleyListener<T> mVolleyListener;
    /**
     * Target type for Gson in getData and getArrayData, e.g. a list type when the payload sits
     * under data.items.
     */
    protected Type mType;

    /**
     * Cleared on the clone started after an auth failure, so that clone delivers a second auth
     * failure instead of retrying again.
     */
    private boolean mCanRetryOnAuthFail = true;
    private int mTokenRetryCount = 0;
    /**
     * Counts showLoading calls that reached the listener. hideLoading only decrements while the
     * count is positive, so the hide calls from cancel, deliverError and deliverResponse never
     * hide more times than loading was shown.
     */
    private int mShowLoadingCount = 0;

    public JsonRequest(int method, String url, String requestBody, VolleyListener<T> listener,
                       Listeners.FPLoadingListener loadingListener, Type type) {
        // The URL is rewritten before it reaches Volley. The same listener is passed as both the
        // success and the error callback.
        super(method, withSpecificLanguage(url), requestBody, listener, listener);
        mLoadingListener = loadingListener;
        mVolleyListener = listener;

        if (method == Request.Method.GET) {
            // GET allows 12 s per attempt with 3 retries, and a backoff multiplier of 1.0 keeps
            // each retry at 12 s. POST, PUT and DELETE get 60 s with no retries, so a slow write
            // is not resent. Other methods keep Volley's default policy.
            setRetryPolicy(new DefaultRetryPolicy(12000, 3, 1.0F));
        } else if (method == Request.Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        } else if (method == Request.Method.PUT) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        } else if (method == Request.Method.DELETE) {
            setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        }

        mType = type;
    }


    public void start() {
        // In this branch loading is not shown and the request is not queued; it waits in
        // GetRequestToken after the stored OAuth values are reset.
        if (!Network.getConsumer().getOAuthData().isValid() && mRequireOAuth) { // If there is no token present, first retrieve it
            Network.getConsumer().getOAuthData().resetValues();
            GetRequestToken.addRequestForToken(this);
        } else {
            showLoading();
            FPLog.d(TAG, getUrl());
            try {
                FPLog.d(TAG, getHeaders().keySet().toString());
            } catch (AuthFailureError authFailureError) {
                // only used for logging
            }

            Network.getQueue().add(this);
        }
    }

    /**
     * Subclasses supply the string resource passed to the loading listener on both show and hide.
     */
    protected abstract int getLoadingMessageResource();

    public JsonRequest<T> withOAuth(boolean requireOAuth) {
        mRequireOAuth = requireOAuth;
        return this;
    }

    /**
     * Forces the loading indicator to be shown.
     *
     * @return this instance
     */
    public JsonRequest<T> withLoadingForced() {
        mShowLoadingForced = true;
        return this;
    }

    public JsonRequest<T> withDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
        return this;
    }

    /**
     * Adds language_id and api_key only when a configuration with a language exists, using "&" if
     * the URL already has a query and "?" otherwise. E.g. with language id 3, ".../menu" becomes
     * ".../menu?language_id=3&api_key=…" and ".../menu?x=1" becomes
     * ".../menu?x=1&language_id=3&api_key=…". It is static because it runs as an argument to the
     * super constructor.
     */
    private static String withSpecificLanguage(String url) {
        CountryLocalData data = ConfigurationStore.getConfiguration();
        if (data != null && data.getLanguage() != null) {
            if (url.contains("?")) {
                url += "&" + String.format("language_id=%s", data.getLanguage().getId());
                url += "&" + "api_key=YOUR_API_KEY";
            } else {
                url += "?" + String.format("language_id=%s", data.getLanguage().getId());
                url += "&" + "api_key=YOUR_API_KEY";
            }

        }
        return url;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> requestHeaders = super.getHeaders();
        // Volley's base implementation returns an immutable empty map, so it is replaced with a
        // HashMap before put is called.
        if (requestHeaders == null || requestHeaders.equals(Collections.emptyMap())) {
            requestHeaders = new HashMap<>();
        }
        if (mRequireOAuth) {
            // The header value is computed from the current URL and method on every call,
            // including the logging call in start.
            requestHeaders.put("Authorization", Network.getConsumer().getHeader(getUrl(), getMethod()));
        }
        return requestHeaders;
    }

    /**
     * A shortcut to set the tag of the volley request as well.
     *
     * @param tag The activity or fragment that starts this request
     * @return This instance.
     */
    public JsonRequest<T> withTag(Object tag) {
        setTag(tag);
        return this;
    }


    @Override
    public void cancel() {
        // Volley gives a cancelled request no delivery callback, so loading must be hidden here.
        super.cancel();
        hideLoading();
    }

    public void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(mShowLoadingForced, getLoadingMessageResource());
            mShowLoadingCount++;
        }
    }

    public void hideLoading() {
        if (mLoadingListener != null && mShowLoadingCount > 0) {
            mShowLoadingCount--;
            mLoadingListener.hideLoading(mShowLoadingForced, getLoadingMessageResource());
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Only an error with a body that fails ApiResponse.isValid becomes an ApiError. A timeout
        // with no response passes through unchanged and is handled later as "no internet".
        if (volleyError != null && volleyError.networkResponse != null && !ApiResponse.isValid(volleyError.networkResponse)) {
            return new ApiError(volleyError.networkResponse);
        }

        return volleyError;
    }

    @Override
    public void deliverError(VolleyError error) {
        // A false result means a retry clone was already started, so the listener is not told;
        // this instance still hides its own loading.
        if (handleNetworkError(error)) {
            super.deliverError(error);
        }
        hideLoading();
    }

    @Override
    protected void deliverResponse(T response) {
        if (mVolleyListener != null) {
            super.deliverResponse(response);
        }
        hideLoading();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseResponse(response);
    }


    /**
     * Parse the {@link com.android.volley.NetworkResponse} to either return an ApiError or a
     * custom model.
     *
     * @param response The Response to be parsed
     * @return ApiError or model of the specified type
     */
    protected Response<T> parseResponse(NetworkResponse response) {
        // The envelope is checked before the HTTP status, so even an HTTP 200 whose body says
        // status_code 404 is delivered as an ApiError.
        if (!ApiResponse.isValid(response)) {
            return Response.error(new ApiError(response));
        } else {
            String jsonString;
            try {
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // getData turns every failure inside it into a JsonSyntaxException, which the
                // catch below delivers as a ParseError.
                T data = getData(jsonString);
                return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Get model object from root data.
     *
     * @return model object
     */
    protected <X> X getData(String jsonString) {
        final Gson gson;
        GsonBuilder builder = new GsonBuilder();
        if (mDeserializer != null) {
            builder.registerTypeAdapter(mDeserializerClass, mDeserializer);
        }

        if (mDateFormat == null) {
            gson = builder.setDateFormat("HH:mm").create();
        } else {
            gson = builder.setDateFormat(mDateFormat).create();
        }

        X data = null;
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(jsonString);
        JsonObject obj = json.getAsJsonObject();
        try {
            if (obj.has("data")) {
                JsonElement element = obj.get("data");
                // Unwrapping rules: a data object with "items" deserializes the items, falling
                // back to the whole object if the items don't match mType. A data object without
                // items deserializes whole, and a primitive deserializes as itself. An array, a
                // null or a missing "data" leaves the result null.
                if (element instanceof JsonObject) {
                    JsonObject jsonData = element.getAsJsonObject();
                    if (jsonData.has("items")) {
                        try {
                            data = GsonInstrumentation.fromJson(gson, jsonData.get("items").toString(), mType);
                        } catch (JsonSyntaxException e) {
                            data = GsonInstrumentation.fromJson(gson, element.toString(), mType);
                        }
                    } else {
                        data = GsonInstrumentation.fromJson(gson, element.toString(), mType);
                    }

                } else if (element instanceof JsonPrimitive) {
                    data = GsonInstrumentation.fromJson(gson, element.toString(), mType);
                }
            }
        } catch (OutOfMemoryError | Exception e) {
            throw new JsonSyntaxException(e);
        }
        return data;
    }

    /**
     * Unlike getData, this uses a plain Gson with no date format or custom deserializer. It throws
     * IllegalStateException if "data" is not an array.
     */
    protected T getArrayData(String jsonString) {
        final Gson gson;
        GsonBuilder builder = new GsonBuilder();

        gson = builder.create();

        T data = null;
        JsonParser parser = new JsonParser();
        JsonElement json = parser.parse(jsonString);
        JsonObject obj = json.getAsJsonObject();
        if (obj.has("data")) {
            JsonArray jsonData = obj.get("data").getAsJsonArray();
            data = GsonInstrumentation.fromJson(gson, jsonData, mType);
        }
        return data;
    }

    /**
     * Handles general errors like no internet connection etc. Needs to return if the request
     * should be delivered. Will return false if You handle incorrect access token and try to
     * retry the request.
     */
    protected boolean handleNetworkError(VolleyError error) {
        // Checks run in this order: no response, then 408, 500 and 502, then ApiError. Because of
        // this order, an ApiError built from a 500 response still gets the generic toast.
        Context context = FoodpandaApplication.getAppContext();
        boolean deliverError = true;
        if (context != null && error != null) {
            if (error.networkResponse == null) {
                Utils.showToast(context, R.string.NEXTGEN_NO_INTERNET_CONNECTION);
            } else if (error.networkResponse.statusCode == 408) {
                //timeout
                Utils.showToast(context, R.string.NEXTGEN_STRING_TIMEOUT);
            } else if (error.networkResponse.statusCode == 500) {
                //server error
                Utils.showToast(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            } else if (error.networkResponse.statusCode == 502) {
                //bad gateways error
                Utils.showToast(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            } else if (error instanceof ApiError) {
                ApiError apiError = (ApiError) error;

                if (apiError.getExceptionType() != null
                        && ("ApiOAuthFailedException".equalsIgnoreCase(apiError.getExceptionType())
                        || "AccessDeniedHttpException".equalsIgnoreCase(apiError.getExceptionType()))) {
                    // Both auth exception types log the user out. A request that doesn't require
                    // login and hasn't retried yet then restarts as a clone; start sees the token
                    // state again and may fetch a new token first.
                    ConfigurationStore.userLoggedOut();
                    if (!hasToBeLoggedIn() && mCanRetryOnAuthFail) {
                        deliverError = false;
                        // The clone copies this request's parameters through setAllParams;
                        // clearing the flag caps the retries at one.
                        JsonRequest<T> request = this.clone();
                        request.mCanRetryOnAuthFail = false;
                        request.start();
                    }
                }
                if (deliverError) {
                    // The joined item messages come first, then the server message, then a generic
                    // toast when the message is null or empty.
                    if (apiError.getErrorList() == null) {
                        if (apiError.getMessage() != null && apiError.getMessage().length() != 0) {
                            Utils.showTranslatedToast(context, apiError.getMessage());
                        } else {
                            Utils.showToast(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                        }
                    } else {
                        Utils.showTranslatedToast(context, apiError.getErrorListString());
                    }
                }

            } else {
                Utils.showToast(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            }
        }
        return deliverError;
    }

    /**
     * Create a new FoodpandaRequest of the same type with all the same parameters.
     *
     * @return The new instance (all parameters are copied already)
     */
    protected abstract JsonRequest<T> copy();


    @Override
    public JsonRequest<T> clone() {
        // copy() rebuilds the request from the subclass's own constructor arguments, and
        // setAllParams then adds the mutable settings.
        return setAllParams(copy());
    }

    /**
     * Copies all parameters into an existing request.
     *
     * @return The same instance, used for usability.
     */
    protected JsonRequest<T> setAllParams(JsonRequest<T> req) {
        // The loading counter is not copied, so a clone balances only its own showLoading calls.
        req.setRetryPolicy(getRetryPolicy());
        req.mTokenRetryCount = mTokenRetryCount;
        req.mDateFormat = mDateFormat;
        req.mRequireOAuth = mRequireOAuth;
        req.mShowLoadingForced = mShowLoadingForced;
        req.mCanRetryOnAuthFail = mCanRetryOnAuthFail;
        return req;
    }

    /**
     * Subclasses return true to skip the anonymous retry after an auth failure.
     */
    protected boolean hasToBeLoggedIn() {
        return false;
    }

    public JsonDeserializer<?> getDeserializer() {
        return mDeserializer;
    }

    /**
     * The class is the type the deserializer is registered for when getData builds its Gson.
     */
    public void setDeserializer(JsonDeserializer<?> deserializer, Class<?> objectClass) {
        this.mDeserializer = deserializer;
        this.mDeserializerClass = objectClass;
    }
}
