// Stand-in for the SDK's ReferrerHandler: keeps the install referrer as the SDK's source and reports it as device info.
package com.ad4screen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.common.persistence.PreferenceStore;
import com.ad4screen.sdk.core.SdkConfig;

public class ReferrerHandler extends BroadcastReceiver {
    public static final String PREFERENCES = "com.ad4screen.sdk.ReferrerHandler";
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_TIMESTAMP = "referrerTimestamp";

    /** Takes the "referrer" extra of the INSTALL_REFERRER broadcast. */
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            Log.debug("Referrer|No referrer in the install broadcast");
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        PreferenceStore prefs = new PreferenceStore(context, PREFERENCES);
        prefs.put(KEY_REFERRER, referrer);
        prefs.put(KEY_TIMESTAMP, timestamp);
        // later events carry the referrer as their source
        SdkConfig config = SdkConfig.getInstance(context);
        config.source = referrer;
        config.sourceTimestamp = timestamp;
        Bundle info = new Bundle();
        info.putString("referrer", referrer);
        A4S.get(context).updateDeviceInfo(info);
    }
}
