// Stand-in for the SDK's push receiver: hands GCM registration results and messages to the A4S facade.
package com.ad4screen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Manifest: actions com.google.android.c2dm.intent.RECEIVE and com.google.android.c2dm.intent.REGISTRATION. */
public class GCMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            A4S.get(context).handlePushRegistration(intent.getExtras());
        } else {
            A4S.get(context).handlePushMessage(intent.getExtras());
        }
    }
}
