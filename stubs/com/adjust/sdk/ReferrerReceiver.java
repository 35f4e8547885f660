// Stand-in for the Adjust SDK's install referrer receiver: keeps the broadcast's "referrer" extra in Adjust.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			Adjust.setReferrer(referrer);
		}
	}
}
