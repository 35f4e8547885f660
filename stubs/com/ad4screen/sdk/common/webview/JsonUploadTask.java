// Stand-in piece of the SDK: a task that POSTs one named value, with the device's ids, as JSON to a web service.
package com.ad4screen.sdk.common.webview;

import android.content.Context;

import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.serialization.ObjectSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUploadTask extends BaseTask {
    private final Context mContext;
    private final WebserviceId mService;
    private final String mName;
    private final Object mValue;
    private String mMessage;

    protected JsonUploadTask(Context context, WebserviceId service, String name, Object value) {
        mContext = context;
        mService = service;
        mName = name;
        mValue = value;
    }

    @Override
    protected boolean buildMessage() {
        SdkConfig config = SdkConfig.getInstance(mContext);
        try {
            Object value = mValue instanceof String ? mValue : new ObjectSerializer().serialize(mValue);
            mMessage = new JSONObject().put("sharedId", config.sharedId).put("partnerId", config.partnerId)
                    .put(mName, value).toString();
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
        return WebserviceStore.getInstance(mContext).getUrl(mService);
    }

    @Override
    public String getTaskName() {
        return getClass().getName();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
