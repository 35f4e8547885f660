/*
 * Decides whether a response body reports success, both for normal responses and for network
 * errors in JsonRequest. A body is valid when "status_code" is 200 or 201, or when "status_code"
 * is absent and the boolean "status" is true. Any decoding, parsing or non-object failure counts
 * as invalid.
 */
package wl.mx.chilis.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class ApiResponse {

    public static boolean isValid(NetworkResponse response) {
        boolean isValid = false;
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(jsonString);
            JsonObject obj = json.getAsJsonObject();
            if (obj.has("status_code")
                    && (obj.get("status_code").getAsInt() == 200 || obj.get("status_code").getAsInt() == 201)) {
                isValid = true;
            } else if (!obj.has("status_code") && obj.has("status")) {
                if (obj.get("status").getAsBoolean()) {
                    isValid = true;
                }
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalStateException | NoClassDefFoundError | OutOfMemoryError ignored) {
        }

        return isValid;
    }
}
