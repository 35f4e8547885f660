// Stand-in for the SDK's GCMPlugin: an optional plugin that registers the device with GCM.
package com.ad4screen.sdk.plugins;

import android.content.Context;

public interface GCMPlugin {
    int getPluginVersion();

    /** The registration id, or null on failure. */
    String register(Context context, String senderId);

    boolean unregister(Context context);
}
