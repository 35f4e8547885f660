// Stand-in for the SDK's PayloadTrackingTask: POSTs a notification's payload as JSON.
package com.ad4screen.sdk.service.modules.payload;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.webview.JsonUploadTask;

public class PayloadTrackingTask extends JsonUploadTask {
    public PayloadTrackingTask(Context context, Bundle payload) {
        super(context, WebserviceId.PayloadTrackingWebservice, "payload", payload);
    }
}
