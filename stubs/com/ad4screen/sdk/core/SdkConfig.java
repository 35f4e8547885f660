// Stand-in for the SDK's SdkConfig: the device and partner ids the SDK's messages carry, derived on the device.
package com.ad4screen.sdk.core;

import android.content.Context;
import android.provider.Settings;

import com.ad4screen.sdk.ReferrerHandler;
import com.ad4screen.sdk.common.persistence.PreferenceStore;

import java.util.UUID;

/**
 * udid: the device's ANDROID_ID, else a random UUID kept in prefs. sharedId: the udid (no SDK server hands
 * out another id here). partnerId and packageName: the app's package. source/sourceTimestamp: the install
 * referrer ReferrerHandler kept, if any. senderId (GCM sender), facebookAppId: null unless a caller sets
 * them, so the app never registers with GCM and FacebookProvider sends nothing. geolocationDisabled: false.
 */
public class SdkConfig {
    public String udid;
    public String sharedId;
    public String partnerId;
    public String source;
    public String sourceTimestamp;
    public String senderId;
    public boolean geolocationDisabled;
    public String facebookAppId;
    public String packageName;

    private static SdkConfig sInstance;

    protected SdkConfig(Context context) {
        PreferenceStore prefs = new PreferenceStore(context, "com.ad4screen.sdk.core.SdkConfig");
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null || udid.length() == 0) {
            udid = prefs.getString("udid", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                prefs.put("udid", udid);
            }
        }
        sharedId = udid;
        packageName = context.getPackageName();
        partnerId = packageName;
        PreferenceStore referrer = new PreferenceStore(context, ReferrerHandler.PREFERENCES);
        source = referrer.getString(ReferrerHandler.KEY_REFERRER, null);
        sourceTimestamp = referrer.getString(ReferrerHandler.KEY_TIMESTAMP, null);
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkConfig(context.getApplicationContext());
        }
        return sInstance;
    }
}
