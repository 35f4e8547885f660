// Stand-in for the SDK's Deserializable: an object that reads itself from JSON.
package com.ad4screen.sdk.common.serialization;

import org.json.JSONException;

public interface Deserializable {
    Object fromJson(String json) throws JSONException;
}
