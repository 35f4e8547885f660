package com.ad4screen.sdk.common.c.json;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a HashMap from the array of key/value entries written by MapSerializer.
 */
public class MapDeserializer<T, V> extends Deserializer
{
    private final String typeName = "java.util.HashMap";

    private final String keyName = "key";
    private final String valueName = "value";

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
    public MapDeserializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deserialize(String str) throws JSONException
    {
        return parseMap(str);
    }

    /**
     * This method parse the input Object and extract the data as json object,
     * then it reads all the entries to extract the final object.
     *
     * @param str
     *               Text of the object serialized
     *
     * @return {@link java.util.HashMap}
     *              HashMap object deserialized
     */
    public HashMap<T, V> parseMap(String str) throws JSONException
    {
        JSONObject json = JSONObjectInstrumentation.init(str);
        HashMap<T, V> map = new HashMap<T, V>();

        JSONObject entry;
        // Throws JSONException when the "java.util.HashMap" array is absent; an empty array gives
        // an empty map.
        JSONArray entries = json.getJSONArray(typeName);

        for(int index = 0; index < entries.length(); index++)
        {
            entry = entries.getJSONObject(index);

            // The casts are unchecked, so keys and values keep whatever type org.json produced,
            // such as JSONObject for a serialized Serializable2; a repeated key keeps the last
            // entry.
            map.put(
                (T) entry.get(keyName),
                (V) entry.get(valueName)
            );
        }
        return map;
    }
}
