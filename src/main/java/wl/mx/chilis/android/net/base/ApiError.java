/*
 * Turns an error HTTP response body into structured error fields. The constructor passes the
 * response to Volley's base error and then parses the body as JSON. A top-level "status_code"
 * becomes the error code. A "data" object supplies either a list of customer errors from "items"
 * or, when there are no items, the developer message, user message and exception type, each set to
 * "" when missing or JSON null. Charset and JSON syntax failures are printed and leave the fields
 * at their defaults.
 */
package wl.mx.chilis.android.net.base;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import wl.mx.chilis.android.data.models.CustomerError;
import wl.mx.chilis.android.utils.FPLog;

public class ApiError extends VolleyError {

    private String mExceptionType;
    /**
     * Stays 0 unless the body has a "status_code" member.
     */
    private int mErrorCode;
    private String mStatus;
    private String mMessage;
    /**
     * Non-null only when data.items was present; handleNetworkError uses this null check to choose
     * between the joined list text and the single message.
     */
    private ArrayList<CustomerError> mErrorList;

    public ApiError(NetworkResponse response) {
        super(response);
        parseResponse(response);
    }

    private void parseResponse(NetworkResponse response) {

        String jsonString;
        try {
            // Decodes the bytes with the charset from the Content-Type header, falling back to
            // Volley's default charset when none is given.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(jsonString);
            if (json.isJsonObject()) {
                JsonObject obj = json.getAsJsonObject();
                if (obj.isJsonObject()) {
                    if (obj.has("status_code")) {
                        mErrorCode = obj.get("status_code").getAsInt();
                        FPLog.println("Error code " + mErrorCode);
                    }
                    if (obj.has("data")) {
                        // "data" must be a JSON object; getAsJsonObject throws
                        // IllegalStateException for an array or primitive, and that exception is
                        // not one of those caught below, so it leaves the constructor.
                        JsonObject error = obj.get("data").getAsJsonObject();
                        if (error.has("items")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the full
                            // ArrayList<CustomerError> type, so Gson builds CustomerError elements
                            // instead of generic maps.
                            Type type = new TypeToken<ArrayList<CustomerError>>() {
                            }.getType();
                            mErrorList = GsonInstrumentation.fromJson(gson, error.get("items").toString(), type);

                        } else {
                            // The isJsonNull test matters because getAsString on a JSON null
                            // throws, so a missing or null field both become "".
                            if (error.has("developer_message") && !error.get("developer_message").isJsonNull()) {
                                mStatus = error.get("developer_message").getAsString();
                            } else {
                                mStatus = "";
                            }
                            FPLog.println("Error status" + mStatus);
                            if (error.has("message") && !error.get("message").isJsonNull()) {
                                mMessage = error.get("message").getAsString();
                            } else {
                                mMessage = "";
                            }
                            FPLog.println("Error message" + mMessage);
                            if (error.has("exception_type") && !error.get("exception_type").isJsonNull()) {
                                mExceptionType = error.get("exception_type").getAsString();
                            } else {
                                mExceptionType = "";
                            }
                            FPLog.println("Error exception_type " + mExceptionType);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return mStatus;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getExceptionType() {
        return mExceptionType;
    }

    /**
     * Returns the server's "message" field instead of Volley's detail message; it is null when the
     * items branch ran or the body did not parse.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public ArrayList<CustomerError> getErrorList() {
        return mErrorList;
    }

    /**
     * Joins the messages with a newline between entries and none at the end; e.g. errors "A" and
     * "B" give "A\nB". The result is "" when the list is null or empty.
     */
    public String getErrorListString() {
        String msg = "";
        if (mErrorList != null) {
            int count = 0;
            for (CustomerError error : mErrorList) {
                if (count > 0) {
                    msg += "\n";
                }
                msg += error.getErrorMessage();
                count++;
            }
        }
        return msg;
    }

}
