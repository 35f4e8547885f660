/*
 * Passes every broadcast it receives to two SDK receivers in turn: the Adjust ReferrerReceiver
 * first, then the Ad4Screen ReferrerHandler. It uses a new instance of each per call, and both get
 * the same context and intent.
 */
package wl.mx.chilis.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ad4screen.sdk.ReferrerHandler;
import com.adjust.sdk.ReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ReferrerReceiver().onReceive(context, intent);
        new ReferrerHandler().onReceive(context, intent);
    }
}
