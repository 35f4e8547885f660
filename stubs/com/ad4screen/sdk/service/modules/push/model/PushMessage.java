// Stand-in for the SDK's PushMessage: reads the SDK's keys from a push payload (all values are strings; flags are "1" or "true").
package com.ad4screen.sdk.service.modules.push.model;

import android.os.Bundle;

import com.ad4screen.sdk.model.display.Tracking;

/**
 * Keys: a4sid (message id, required: without it the payload isn't the SDK's), a4stitle, a4scontent (the
 * notification's texts), a4sforeground (show while the app is in the foreground), a4spopup (also open a
 * popup), a4strackingoverride (track through the notification's cached address), a4snotrack (don't track
 * the opening). Any other key (e.g. the app's "l" and "UTM") rides along to the CLICKED broadcast.
 */
public class PushMessage {
    public String id;
    public String title;
    public String content;
    public int notificationId;
    public boolean showInForeground;
    public boolean showPopup;
    public boolean trackingOverride;
    public Tracking.Type trackingType;

    /** The SDK's message in the payload, or null when the payload has no a4sid. */
    public static PushMessage parse(Bundle data) {
        if (data == null || data.getString("a4sid") == null) {
            return null;
        }
        PushMessage message = new PushMessage();
        message.id = data.getString("a4sid");
        message.title = data.getString("a4stitle");
        message.content = data.getString("a4scontent");
        message.notificationId = message.id.hashCode();
        message.showInForeground = flag(data, "a4sforeground");
        message.showPopup = flag(data, "a4spopup");
        message.trackingOverride = flag(data, "a4strackingoverride");
        message.trackingType = flag(data, "a4snotrack") ? null : Tracking.Type.URLConnection;
        return message;
    }

    private static boolean flag(Bundle data, String key) {
        String value = data.getString(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
