/*
 * Turns an Android Bundle into a JSON envelope whose "type" key names the Bundle class and whose
 * same-named key holds the entries, recursing into nested Bundles so BundleDeserializer can
 * rebuild them.
 */
package com.ad4screen.sdk.common.c.json;

import android.os.Bundle;

import com.ad4screen.sdk.common.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleSerializer extends Serializer<Bundle>
{
    private final String typeName = "android.os.Bundle";

    /**
     * Default constructor
     */
    public BundleSerializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize (Bundle bundle) throws JSONException
    {
        JSONObject json = new JSONObject();

        JSONObject internalJson = new JSONObject();
        Object value;

        for (String key : bundle.keySet()){
            value = bundle.get(key);

            if(value instanceof Bundle)
            {

                // Nested Bundles become full envelopes, which is the shape BundleDeserializer
                // expects when it recurses into a non-primitive value.
                internalJson.put(key, this.serialize(bundle.getBundle(key)));
            }
            else
            {
                internalJson.put(key, value);
            }
        }

        json.put("type", typeName);
        json.put(typeName, internalJson);

        return json;
    }

}
