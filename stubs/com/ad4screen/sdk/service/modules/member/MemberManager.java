// Stand-in for the SDK's MemberManager: the app never logs a member in to the SDK, so there is no member id.
package com.ad4screen.sdk.service.modules.member;

import android.content.Context;

public final class MemberManager {
    private static MemberManager sInstance;

    public static synchronized MemberManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MemberManager();
        }
        return sInstance;
    }

    public static MemberManager get(Context context) {
        return getInstance(context);
    }

    public String getMemberId() {
        return null;
    }

    public boolean hasMemberId() {
        return getMemberId() != null;
    }

    public boolean isLoggedIn() {
        return hasMemberId();
    }
}
