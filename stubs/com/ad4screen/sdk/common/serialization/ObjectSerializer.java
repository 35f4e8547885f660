// Stand-in for the SDK's ObjectSerializer: picks the serializer of common.c.json that fits the object's type.
package com.ad4screen.sdk.common.serialization;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.ad4screen.sdk.common.c.json.BundleSerializer;
import com.ad4screen.sdk.common.c.json.IntentSerializer;
import com.ad4screen.sdk.common.c.json.LocationSerializer;
import com.ad4screen.sdk.common.c.json.MapSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectSerializer {
    /** The object's JSON envelope; null for null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public JSONObject serialize(Object object) throws JSONException {
        if (object == null) {
            return null;
        } else if (object instanceof Serializable2) {
            return ((Serializable2) object).toJSON();
        } else if (object instanceof Bundle) {
            return new BundleSerializer().serialize((Bundle) object);
        } else if (object instanceof Location) {
            return new LocationSerializer().serialize((Location) object);
        } else if (object instanceof Intent) {
            return new IntentSerializer().serialize((Intent) object);
        } else if (object instanceof HashMap) {
            return new MapSerializer().serialize((HashMap) object);
        }
        throw new JSONException("No serializer for " + object.getClass().getName());
    }
}
