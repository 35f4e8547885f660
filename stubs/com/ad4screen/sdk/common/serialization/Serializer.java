// Stand-in for the SDK's Serializer: turns one type into its JSON envelope.
package com.ad4screen.sdk.common.serialization;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Serializer<T> {
    public abstract JSONObject serialize(T object) throws JSONException;
}
