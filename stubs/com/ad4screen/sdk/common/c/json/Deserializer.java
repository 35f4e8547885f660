// Stand-in for the SDK's Deserializer: reads back one type from the JSON envelope its serializer wrote.
package com.ad4screen.sdk.common.c.json;

import org.json.JSONException;

public abstract class Deserializer {
    public abstract Object deserialize(String str) throws JSONException;

    public abstract String getTypeName();
}
