// Stand-in for the SDK's TimeUtils: the current time in milliseconds.
package com.ad4screen.sdk.common;

public final class TimeUtils {
    public static long now() {
        return System.currentTimeMillis();
    }
}
