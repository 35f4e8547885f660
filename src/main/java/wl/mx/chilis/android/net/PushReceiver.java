/*
 * Handles a push broadcast by setting attribution fields on GTMUtils and, when asked, opening a
 * deep link. A UTM extra sets the campaign, and a missing preinstall key sets the source to push.
 * Either case sets the medium to push and calls GTMUtils.callOpen once. If the l extra is present,
 * its value becomes the query of a fixed URI that DeepLinkActivity is launched with.
 */
package wl.mx.chilis.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import wl.mx.chilis.android.activities.DeepLinkActivity;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.utils.PreinstallStore;

public class PushReceiver extends BroadcastReceiver {

    private static final String LINK_ARGUMENT = "l";
    private static final String UTM_ARGUMENT = "UTM";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored entirely, with no attribution and no deep link.
        if (bundle != null) {

            boolean shouldCallOpenApp = false;
            if (bundle.containsKey(UTM_ARGUMENT)) {
                String value = bundle.getString(UTM_ARGUMENT);
                GTMUtils.sCampaign = value;
                shouldCallOpenApp = true;
            }

            // When both conditions hold, callOpen still runs only once because both only raise the
            // same flag.
            if(PreinstallStore.getPreinstalationKey() == null) {
                GTMUtils.sSource = "push";
                shouldCallOpenApp = true;
            }

            if(shouldCallOpenApp) {
                GTMUtils.sMedium = "push";
                GTMUtils.callOpen();
            }

            if (bundle.containsKey(LINK_ARGUMENT)) {
                String myCustomParam = bundle.getString(LINK_ARGUMENT);
                // The extra is appended raw after the question mark, so it must already be a query
                // string; for example a=1&b=2 becomes the URI's query a=1&b=2.
                Uri myUri = Uri.parse("http://deeplink.example/push?" + myCustomParam);
                Intent deepIntent = new Intent(context, DeepLinkActivity.class);
                deepIntent.setData(myUri);
                // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
                // with SINGLE_TOP reuses a DeepLinkActivity already on top instead of stacking
                // another.
                deepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(deepIntent);
            }
        }
    }
}
