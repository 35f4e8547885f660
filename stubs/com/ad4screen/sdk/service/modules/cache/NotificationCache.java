// Stand-in for the SDK's NotificationCache: no in-app campaign module fills it here, so no notification has its own tracking address.
package com.ad4screen.sdk.service.modules.cache;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.service.modules.cache.model.CachedNotification;

public final class NotificationCache {
    private static NotificationCache sInstance;

    public static synchronized NotificationCache getInstance(A4SService.Controller controller) {
        if (sInstance == null) {
            sInstance = new NotificationCache();
        }
        return sInstance;
    }

    /** Always null: nothing is cached. */
    public CachedNotification get(String notificationId) {
        return null;
    }
}
