// Stand-in for the SDK's DefaultIntentUri: the app's launch intent, package-bound broadcasts, time and distance helpers.
package com.ad4screen.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

public final class DefaultIntentUri {
    /** The app's launcher intent as an intent-scheme URI. */
    public static String getUri(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        }
        return intent.toUri(Intent.URI_INTENT_SCHEME);
    }

    /** Broadcasts within the app's own package, so its manifest receivers get it. */
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Distance in meters between two points. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }
}
