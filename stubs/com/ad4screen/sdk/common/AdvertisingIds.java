// Stand-in for the SDK's AdvertisingIds: no Facebook attribution provider or Play services advertising id exists here, so each id is null.
package com.ad4screen.sdk.common;

import android.content.Context;

public final class AdvertisingIds {
    /** An advertising id and its limit-tracking flag. */
    public static class Info {
        public String id;
        public boolean limitAdTracking;
    }

    public static String getAttributionId(Context context) {
        return null;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }

    /** The advertising id, unless the user limits ad tracking. */
    public static String getAdvertiserId(Context context, Info info) {
        return info == null || info.limitAdTracking ? null : info.id;
    }
}
