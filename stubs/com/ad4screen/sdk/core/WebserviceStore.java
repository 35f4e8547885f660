// Stand-in for the SDK's WebserviceStore: every web service lives at <chilis.server>/sdk/<id>; with the property unset no service is available.
package com.ad4screen.sdk.core;

import android.content.Context;

public class WebserviceStore {
    public enum WebserviceId {
        EventWebservice, PushTrackingWebservice, TokenWebservice, GeolocationWebservice, PayloadTrackingWebservice
    }

    private static WebserviceStore sInstance;

    protected WebserviceStore() {
    }

    public static synchronized WebserviceStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebserviceStore();
        }
        return sInstance;
    }

    public static WebserviceStore get(Context context) {
        return getInstance(context);
    }

    /** The service's address, or null when the system property chilis.server is not set. */
    public String getUrl(Enum<?> id) {
        String server = System.getProperty("chilis.server");
        return server == null ? null : server + "/sdk/" + id.name();
    }

    public boolean isAvailable(Enum<?> id) {
        return getUrl(id) != null;
    }

    /** The stand-in never suspends a service, so there is nothing to lift. */
    public void markAvailable(Enum<?> id) {
    }

    /** The stand-in keeps no per-notification address, so the fixed one stays. */
    public void clearUrl(Enum<?> id) {
    }
}
