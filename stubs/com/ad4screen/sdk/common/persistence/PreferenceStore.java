// Stand-in for the SDK's PreferenceStore: one SharedPreferences file; objects are kept as their JSON envelope.
package com.ad4screen.sdk.common.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.ad4screen.sdk.common.c.json.BundleDeserializer;
import com.ad4screen.sdk.common.c.json.Deserializer;
import com.ad4screen.sdk.common.c.json.IntentDeserializer;
import com.ad4screen.sdk.common.c.json.LocationDeserializer;
import com.ad4screen.sdk.common.c.json.MapDeserializer;
import com.ad4screen.sdk.common.serialization.Deserializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {
    private final SharedPreferences mPrefs;

    public PreferenceStore(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    /** The stored object, read by the deserializer its "type" names (or by the default's own fromJson); the default when absent or unreadable. */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, T defaultValue) {
        String json = mPrefs.getString(key, null);
        if (json == null) {
            return defaultValue;
        }
        try {
            String type = new JSONObject(json).optString("type");
            for (Deserializer d : new Deserializer[] {new LocationDeserializer(), new BundleDeserializer(),
                    new IntentDeserializer(), new MapDeserializer<Object, Object>()}) {
                if (d.getTypeName().equals(type)) {
                    return (T) d.deserialize(json);
                }
            }
            if (defaultValue instanceof Deserializable) {
                return (T) ((Deserializable) defaultValue).fromJson(json);
            }
        } catch (JSONException | ClassCastException e) {
            com.ad4screen.sdk.Log.internal("PreferenceStore|Can't read " + key, e);
        }
        return defaultValue;
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
