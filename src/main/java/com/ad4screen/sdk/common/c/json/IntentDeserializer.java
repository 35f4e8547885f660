package com.ad4screen.sdk.common.c.json;

import android.content.Intent;

import com.ad4screen.sdk.Log;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds an Intent from its intent-scheme URI plus its extras, which are stored separately.
 */
public class IntentDeserializer extends Deserializer
{
    private final String typeName = "android.content.Intent";

    private final String uriName = "uri";
    private final String extrasName = "extras";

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
    public IntentDeserializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object deserialize(String str) throws JSONException
    {
        return parseIntent(str);
    }

    /**
     * This method parse the input Object and extract the data as json object,
     * then it deserializes all the values to extract the final object.
     *
     * @param str
     *               Text of the object serialized
     *
     * @return {@link android.content.Intent}
     *              Intent object deserialized, or null if the URI is invalid
     */
    public Intent parseIntent(String str) throws JSONException
    {
        // A missing "uri" or "extras" field throws JSONException rather than returning null.
        JSONObject json = JSONObjectInstrumentation.init(str).getJSONObject(typeName);

        Intent i = null;

        try
        {
            // A malformed URI is logged and the method returns null instead of throwing.
            i = Intent.parseUri(json.getString(uriName),
                    Intent.URI_INTENT_SCHEME);

            // Extras are parsed as a Bundle envelope, which matches what IntentSerializer writes,
            // an empty Bundle when the Intent has no extras.
            i.putExtras(
                    new BundleDeserializer().parseBundle(json.getString(extrasName))
            );
        }
        catch (URISyntaxException e)
        {
            Log.internal("IntentDeserializer|URI is invalid", e);
        }

        return i;
    }
}
