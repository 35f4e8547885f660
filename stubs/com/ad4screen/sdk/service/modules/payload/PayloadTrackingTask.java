// Stand-in for the SDK's PayloadTrackingTask: POSTs a notification's payload as JSON.
package com.ad4screen.sdk.service.modules.payload;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.serialization.ObjectSerializer;
import com.ad4screen.sdk.common.webview.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadTrackingTask extends BaseTask {
    private final Context mContext;
    private final Bundle mPayload;
    private String mMessage;

    public PayloadTrackingTask(Context context, Bundle payload) {
        mContext = context;
        mPayload = payload;
    }

    @Override
    protected boolean buildMessage() {
        SdkConfig config = SdkConfig.getInstance(mContext);
        try {
            mMessage = new JSONObject().put("sharedId", config.sharedId).put("partnerId", config.partnerId)
                    .put("payload", new ObjectSerializer().serialize(mPayload)).toString();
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
        return WebserviceStore.getInstance(mContext).getUrl(WebserviceId.PayloadTrackingWebservice);
    }

    @Override
    public String getTaskName() {
        return "com.ad4screen.sdk.service.modules.payload.PayloadTrackingTask";
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
