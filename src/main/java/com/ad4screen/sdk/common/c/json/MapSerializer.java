/*
 * Serializes a HashMap as a JSON envelope whose payload is an array of key/value entry objects,
 * wrapping keys or values that implement Serializable2 through ObjectSerializer and storing the
 * others as they are.
 */
package com.ad4screen.sdk.common.c.json;

import com.ad4screen.sdk.common.serialization.ObjectSerializer;
import com.ad4screen.sdk.common.serialization.Serializable2;
import com.ad4screen.sdk.common.serialization.Serializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSerializer<T, V> extends Serializer<HashMap<T, V>>
{
    private final String typeName = "java.util.HashMap";

    private final String keyName = "key";
    private final String valueName = "value";

    /**
     * Default constructor
     */
    public MapSerializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize (HashMap<T, V> map) throws JSONException
    {
        JSONObject mainJSON = new JSONObject();

        JSONObject json;
        // An array of entries is used because JSON object names must be strings while map keys may
        // be any type; for example {"a"=1} yields [{"key":"a","value":1}], with entries in HashMap
        // iteration order.
        JSONArray finalJSON = new JSONArray();

        // Read all keys
        for(T key : map.keySet())
        {
            json = new JSONObject();

            if(key instanceof Serializable2)
            {
                json.put(keyName, new ObjectSerializer().serialize(key));
            }
            else
            {
                json.put(keyName, key);
            }

            // Keys and values are checked separately, so either one alone may be wrapped.
            if(map.get(key) instanceof Serializable2)
            {
                json.put(valueName, new ObjectSerializer().serialize(map.get(key)));
            }
            else
            {
                json.put(valueName, map.get(key));
            }

            finalJSON.put(json);
        }

        mainJSON.put("type", typeName);
        mainJSON.put(typeName, finalJSON);

        return mainJSON;
    }
}
