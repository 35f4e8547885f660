// Stand-in for the SDK's Tracking: how a notification's opening is tracked.
package com.ad4screen.sdk.model.display;

public final class Tracking {
    public enum Type {
        /** A GET to the push tracking web service. */
        URLConnection
    }
}
