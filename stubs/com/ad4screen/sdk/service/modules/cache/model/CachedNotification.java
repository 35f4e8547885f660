// Stand-in for the SDK's CachedNotification: a notification's own tracking address.
package com.ad4screen.sdk.service.modules.cache.model;

public class CachedNotification {
    public String trackingUrl;
}
