package wl.mx.chilis.android.utils;

import android.util.Log;

/**
 * Debug logging that is written only when Constants.ENABLE_LOGS is on.
 */
public class FPLog {

    private static final String TAG = "FPLog";

    public static void d(String tag, String msg) {
        if (Constants.ENABLE_LOGS) {
            // A null message is logged as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void println(String msg) {
        d(TAG, msg);
    }
}
