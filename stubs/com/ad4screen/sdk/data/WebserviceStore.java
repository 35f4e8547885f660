// Stand-in for the SDK's data WebserviceStore: core.WebserviceStore with the names FacebookProvider uses.
package com.ad4screen.sdk.data;

import android.content.Context;

public class WebserviceStore extends com.ad4screen.sdk.core.WebserviceStore {
    public enum WebserviceId {
        FacebookTrackingWebservice
    }

    private static WebserviceStore sInstance;

    public static synchronized WebserviceStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebserviceStore();
        }
        return sInstance;
    }

    public boolean canCallService(WebserviceId id) {
        return isAvailable(id);
    }

    public void resetFailureCount(WebserviceId id) {
        markAvailable(id);
    }
}
