// Stand-in for the SDK's TrackingRequest: a background GET of a tracking address with its parameters in the query.
package com.ad4screen.sdk.service.modules.tracker;

import android.net.Uri;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.HttpUtil;
import com.ad4screen.sdk.common.PageListener;
import com.ad4screen.sdk.common.tasks.TaskManager;

public final class TrackingRequest {
    /** Nothing is sent when url is null (no server set). */
    public static void send(A4SService.Controller controller, String url, PageListener... params) {
        if (url == null) {
            Log.debug("Tracking|No tracking address, nothing sent");
            return;
        }
        Uri.Builder uri = Uri.parse(url).buildUpon();
        for (PageListener p : params) {
            uri.appendQueryParameter(p.key, p.value);
        }
        final String request = uri.build().toString();
        TaskManager.getInstance(controller.getContext()).runInBackground(new Runnable() {
            @Override
            public void run() {
                Log.internal("Tracking|GET " + request + " answered " + HttpUtil.get(request));
            }
        });
    }
}
