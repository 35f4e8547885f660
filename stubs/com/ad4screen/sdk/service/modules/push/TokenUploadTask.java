// Stand-in for the SDK's TokenUploadTask: POSTs the GCM token as JSON; a 2xx answer marks it uploaded.
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;

import com.ad4screen.sdk.core.EventDispatcher;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.webview.JsonUploadTask;

public class TokenUploadTask extends JsonUploadTask {
    public TokenUploadTask(Context context, String token) {
        super(context, WebserviceId.TokenWebservice, "token", token);
    }

    @Override
    protected void handleResponse(String response) {
        EventDispatcher.getInstance().dispatch(new PushEvents.TokenUploadedHandler());
    }
}
