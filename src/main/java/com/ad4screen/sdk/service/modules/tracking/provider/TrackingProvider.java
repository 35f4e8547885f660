/*
 * Contract each tracking provider implements: a numeric id and a name, install tracking, and
 * forwarding of custom, lead, purchase and cart events, each event call taking a Bundle of
 * credentials.
 */
package com.ad4screen.sdk.service.modules.tracking.provider;

import android.os.Bundle;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;

public interface TrackingProvider {
    int getId2();
    String getName();

    void trackInstall();
    void trackCustomEvent(long logTime, Bundle sdkCredentials, String... content);
    void trackLead(Lead lead, Bundle sdkCredentials);
    void trackPurchase(Purchase purchase, Bundle sdkCredentials);
    void trackCart(Cart cart, Bundle sdkCredentials);
}
