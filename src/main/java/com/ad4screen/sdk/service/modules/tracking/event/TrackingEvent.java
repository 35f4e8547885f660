/*
 * Converts a tracking event's id and dispatch value to and from JSON, nesting both fields under
 * one wrapper key. The output of toJSON is the input parse expects, and parse fills this instance
 * in place and returns it.
 */
package com.ad4screen.sdk.service.modules.tracking.event;

import com.ad4screen.sdk.common.serialization.Deserializable;
import com.ad4screen.sdk.common.serialization.Serializable2;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvent implements Deserializable, Serializable2
{
    /**
     * Wrapper key for the nested event object; parse fails with a JSONException when it is absent.
     */
    private final String eventKey = "com.ad4screen.sdk.service.modules.tracking.model.Event";

    private final String idKey = "id";
    public String eventId;

    private final String dispatchKey = "dispatch";
    public int dispatch;

    @Override
    public Object fromJson(String data) throws JSONException
    {
        return parse(data);
    }

    public TrackingEvent parse(String data) throws JSONException
    {
        JSONObject jsonData = JSONObjectInstrumentation.init(data);
        JSONObject event = jsonData.getJSONObject(eventKey);

        // isNull is true both for a missing key and for JSON null, so eventId then keeps its
        // previous value. Since put with a null value drops the key, a null eventId round-trips.
        if(!event.isNull(idKey))
        {
            eventId = event.getString(idKey);
        }
        // dispatch is required; getInt throws if the key is missing or not numeric.
        dispatch = event.getInt(dispatchKey);
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonData = new JSONObject();
        JSONObject event = new JSONObject();
        event.put(dispatchKey, dispatch);
        event.put(idKey, eventId);
        jsonData.put(eventKey,event);
        return jsonData;
    }
}
