package com.ad4screen.sdk.common.c.json;

import android.os.Bundle;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a Bundle from the JSON envelope that BundleSerializer writes, reading the object stored
 * under the type name.
 */
public class BundleDeserializer extends Deserializer
{
    private final String typeName = "android.os.Bundle";

    /**
     * {@inheritDoc}
     */
    public String getTypeName()
    {
        return this.typeName;
    }

    /**
     * Default constructor
     */
    public BundleDeserializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deserialize(String str) throws JSONException
    {
        return parseBundle(str);
    }

    /**
     * This method parse the input Bundle and extract the data as json object,
     * then it deserializes all the values to extract the final object.
     *
     * @param str
     *               Text of the object serialized
     *
     * @return {@link android.os.Bundle}
     *              Bundle object deserialized
     */
    public Bundle parseBundle(String str) throws JSONException
    {
        // Throws JSONException when the text is not JSON or has no object under
        // "android.os.Bundle".
        JSONObject json = JSONObjectInstrumentation.init(str).getJSONObject(typeName);

        Bundle internalBundle = new Bundle();

        // Read all keys
        Iterator<String> keys = json.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            Object value = json.get(key);

            // org.json yields Integer, Long or Double for numbers, so a serialized float comes
            // back as a Double and a small long as an Integer.
            if(value instanceof String)
            {
                internalBundle.putString(key, (String) value);
            }
            else if(value instanceof Boolean)
            {
                internalBundle.putBoolean(key, (Boolean) value);
            }
            else if(value instanceof Integer)
            {
                internalBundle.putInt(key, (Integer) value);
            }
            else if(value instanceof Long)
            {
                internalBundle.putLong(key, (Long) value);
            }
            else if(value instanceof Float)
            {
                internalBundle.putFloat(key, (Float) value);
            }
            else if(value instanceof Double)
            {
                internalBundle.putDouble(key, (Double) value);
            }
            else
            {
                // Any other value is assumed to be a nested serialized Bundle; its text is parsed
                // again, and anything without the type-name object throws.
                internalBundle.putBundle(key, parseBundle(value.toString()));
            }
        }

        return internalBundle;
    }
}
