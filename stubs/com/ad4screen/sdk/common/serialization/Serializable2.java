// Stand-in for the SDK's Serializable2: an object that writes itself as JSON.
package com.ad4screen.sdk.common.serialization;

import org.json.JSONException;
import org.json.JSONObject;

public interface Serializable2 {
    JSONObject toJSON() throws JSONException;
}
