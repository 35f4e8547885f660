// Stand-in for the SDK's GeolocationUploadTask: POSTs the device's location as JSON.
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.location.Location;

import com.ad4screen.sdk.core.WebserviceStore.WebserviceId;
import com.ad4screen.sdk.common.webview.JsonUploadTask;

public class GeolocationUploadTask extends JsonUploadTask {
    public GeolocationUploadTask(Context context, Location location) {
        super(context, WebserviceId.GeolocationWebservice, "location", location);
    }
}
