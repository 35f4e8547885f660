// Stand-in for the SDK's internal SdkConfig: the settings of core.SdkConfig under the name UpdateUserPreferencesTask uses.
package com.ad4screen.sdk.internal;

import android.content.Context;

public class SdkConfig extends com.ad4screen.sdk.core.SdkConfig {
    private static SdkConfig sInstance;

    protected SdkConfig(Context context) {
        super(context);
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkConfig(context.getApplicationContext());
        }
        return sInstance;
    }
}
