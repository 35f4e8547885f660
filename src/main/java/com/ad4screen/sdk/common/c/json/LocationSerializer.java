/*
 * Stores a Location as a JSON envelope carrying only latitude, longitude and provider, the three
 * fields LocationDeserializer uses to rebuild it; accuracy, time and other fields are not kept.
 */
package com.ad4screen.sdk.common.c.json;

import android.location.Location;

import com.ad4screen.sdk.common.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSerializer extends Serializer<Location>
{
    private final String typeName = "android.location.Location";

    private final String latitudeName = "latitude";
    private final String longitudeName = "longitude";
    private final String providerName = "provider";

    /**
     * Default constructor
     */
    public LocationSerializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize (Location location) throws JSONException
    {
        JSONObject mainJSON = new JSONObject();

        JSONObject json = new JSONObject();
        json.put(latitudeName, location.getLatitude());
        json.put(longitudeName, location.getLongitude());
        // org.json drops a key whose value is null, so a Location without a provider is written
        // without this key.
        json.put(providerName, location.getProvider());

        mainJSON.put("type", typeName);
        mainJSON.put(typeName, json);

        return mainJSON;
    }
}
