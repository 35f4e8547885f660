/*
 * Serializes an Intent as a JSON envelope holding its intent-scheme URI and its extras, the two
 * keys IntentDeserializer reads back.
 */
package com.ad4screen.sdk.common.c.json;

import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.common.serialization.ObjectSerializer;
import com.ad4screen.sdk.common.serialization.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentSerializer extends Serializer<Intent>
{
    private final String typeName = "android.content.Intent";

    private final String uriName = "uri";
    private final String extrasName = "extras";

    /**
     * Default constructor
     */
    public IntentSerializer()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize (Intent intent) throws JSONException
    {
        JSONObject mainJSON = new JSONObject();

        JSONObject json = new JSONObject();
        json.put(uriName, intent.toUri(Intent.URI_INTENT_SCHEME));
        Bundle extras = intent.getExtras();
        // A missing extras Bundle is replaced by an empty one so the "extras" key is always
        // written; IntentDeserializer reads it with getString, which throws when the key is
        // absent.
        json.put(extrasName, new ObjectSerializer().serialize(extras != null ? extras : new Bundle()));

        mainJSON.put("type", typeName);
        mainJSON.put(typeName, json);

        return mainJSON;
    }
}
