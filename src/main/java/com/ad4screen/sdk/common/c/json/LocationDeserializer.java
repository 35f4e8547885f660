package com.ad4screen.sdk.common.c.json;

import android.location.Location;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds a Location from provider, latitude and longitude only; any other field, such as
 * accuracy or time, stays at its default.
 */
public class LocationDeserializer extends Deserializer
{
    private final String typeName = "android.location.Location";

    private final String latitudeName = "latitude";
    private final String longitudeName = "longitude";
    private final String providerName = "provider";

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
    public LocationDeserializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deserialize(String str) throws JSONException
    {
        return parseLocation(str);
    }
    /**
     * This method parse the input Object and extract the data as json object,
     * then it reads all the values to extract the final object.
     *
     * @param str
     *               Text of the object serialized
     *
     * @return {@link android.location.Location}
     *              Location object deserialized
     */
    public Location parseLocation(String str) throws JSONException
    {
        JSONObject json = JSONObjectInstrumentation.init(str).getJSONObject(typeName);

        // The provider must be present; a missing provider, latitude or longitude throws
        // JSONException.
        Location i = new Location(json.getString(providerName));
        i.setLatitude(json.getDouble(latitudeName));
        i.setLongitude(json.getDouble(longitudeName));

        return i;
    }
}
