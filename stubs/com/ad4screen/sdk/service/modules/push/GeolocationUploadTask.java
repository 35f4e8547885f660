// Stand-in for the SDK's GeolocationUploadTask: POSTs the device's location as JSON.
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.location.Location;

import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.core.WebserviceStore;
import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.serialization.ObjectSerializer;
import com.ad4screen.sdk.common.webview.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationUploadTask extends BaseTask {
    private final Context mContext;
    private final Location mLocation;
    private String mMessage;

    public GeolocationUploadTask(Context context, Location location) {
        mContext = context;
        mLocation = location;
    }

    @Override
    protected boolean buildMessage() {
        SdkConfig config = SdkConfig.getInstance(mContext);
        try {
            mMessage = new JSONObject().put("sharedId", config.sharedId).put("partnerId", config.partnerId)
                    .put("location", new ObjectSerializer().serialize(mLocation)).toString();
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
        return WebserviceStore.getInstance(mContext).getUrl(WebserviceId.GeolocationWebservice);
    }

    @Override
    public String getTaskName() {
        return "com.ad4screen.sdk.service.modules.push.GeolocationUploadTask";
    }

    @Override
    protected Context getContext() {
        return mContext;
    }
}
