/*
 * Fetches a fixed JSON document and reads its "update" object as a map of strings. The result is
 * saved in ConfigurationStore before it is delivered, so the store is written on every successful
 * parse. That includes a null when the key is absent, which clears an earlier value. Unreadable
 * text, broken JSON and a charset error all become a ParseError. Copies are marked not to use the
 * cache.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.ConfigurationStore;

public class ShouldForceUpdateRequest extends JsonRequest<HashMap<String, String>> {

    public ShouldForceUpdateRequest(VolleyListener<HashMap<String, String>> listener, Listeners.FPLoadingListener loadingListener) {
        // The fixed address goes through APIUrls.onServer, as the Google endpoints do.
        super(Method.GET, wl.mx.chilis.android.utils.serverUtils.APIUrls.onServer("https://api.platform.example/uploads/whitelabel_update.json"), null, listener, loadingListener,  new TypeToken<HashMap<String, String>>() {}.getType());
    }

    @Override
    protected Response<HashMap<String, String>> parseResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JsonParser parser = new JsonParser();
            // Broken JSON throws a JsonParseException subtype, which is caught below and reported
            // as a ParseError.
            JsonElement json = parser.parse(jsonString);
            JsonObject obj = json.getAsJsonObject();
            HashMap<String, String> data = null;

            // For {"update":{"version":"2.0"}}, data maps "version" to "2.0"; without an "update"
            // key data stays null.
            if (obj != null && obj.has("update")) {
                Gson gson = new Gson();
                Type mapType = new TypeToken<HashMap<String, String>>() {}.getType();
                data = gson.fromJson(obj.get("update"), mapType);
            }
            // Runs before the success is built, so the store already holds the new value when the
            // listener is called.
            ConfigurationStore.setForceUpdate(data);
            result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected JsonRequest<HashMap<String, String>> copy() {
        ShouldForceUpdateRequest request = new ShouldForceUpdateRequest(mVolleyListener, mLoadingListener);
        // The copy neither reads nor fills the cache, so a resent check always goes to the
        // network.
        request.setShouldCache(false);
        return request;
    }

    @Override
    protected int getLoadingMessageResource() {
        return 0;
    }
}
