// Stand-in for the SDK's TokenUploadTask: POSTs the GCM token as JSON; a 2xx answer marks it uploaded.
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;

import com.ad4screen.sdk.core.EventDispatcher;
import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.webview.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUploadTask extends BaseTask {
    private final Context mContext;
    private final String mToken;
    private String mMessage;

    public TokenUploadTask(Context context, String token) {
        mContext = context;
        mToken = token;
    }

    @Override
    protected boolean buildMessage() {
        SdkConfig config = SdkConfig.getInstance(mContext);
        try {
            mMessage = new JSONObject().put("sharedId", config.sharedId).put("partnerId", config.partnerId)
                    .put("token", mToken).toString();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected String getMessage() {
        return mMessage;
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }

    @Override
    protected String getUrl() {
        return WebserviceStore.getInstance(mContext).getUrl(WebserviceId.TokenWebservice);
    }

    @Override
    protected void handleResponse(String response) {
        EventDispatcher.getInstance().dispatch(new PushEvents.TokenUploadedHandler());
    }

    @Override
    public String getTaskName() {
        return "com.ad4screen.sdk.service.modules.push.TokenUploadTask";
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
