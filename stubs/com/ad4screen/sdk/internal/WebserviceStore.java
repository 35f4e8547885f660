// Stand-in for the SDK's internal WebserviceStore: core.WebserviceStore with the names UpdateUserPreferencesTask uses.
package com.ad4screen.sdk.internal;

import android.content.Context;

public class WebserviceStore extends com.ad4screen.sdk.core.WebserviceStore {
    public enum WebserviceId {
        UpdateUserPreferencesWebservice
    }

    private static WebserviceStore sInstance;

    public static synchronized WebserviceStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebserviceStore();
        }
        return sInstance;
    }

    public boolean isServiceAvailable(WebserviceId id) {
        return isAvailable(id);
    }

    public void resetInterruptions(WebserviceId id) {
        markAvailable(id);
    }
}
