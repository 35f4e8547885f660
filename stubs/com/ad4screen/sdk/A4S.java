// Stand-in for the SDK's A4S facade: hands the app's calls on to the SDK's own modules.
package com.ad4screen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.core.AppState;
import com.ad4screen.sdk.core.EventDispatcher;
import com.ad4screen.sdk.core.SdkConfig;
import com.ad4screen.sdk.service.modules.preferences.UpdateUserPreferencesTask;
import com.ad4screen.sdk.service.modules.push.PushNotificationManager;
import com.ad4screen.sdk.service.modules.tracking.EventTrackingTask;
import com.ad4screen.sdk.service.modules.tracking.TrackingCallbacks;
import com.ad4screen.sdk.service.modules.tracking.facebook.FacebookProvider;

public class A4S {
    private static final String EXTRA_PAYLOAD = "com.ad4screen.sdk.extra.GCM_PAYLOAD";
    private static A4S sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PushNotificationManager mPush;
    private final FacebookProvider mFacebook;

    private final A4SService.Controller mController = new A4SService.Controller() {
        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public void post(Runnable runnable) {
            mHandler.post(runnable);
        }

        @Override
        public void postDelayed(Runnable runnable, long delayMillis) {
            mHandler.postDelayed(runnable, delayMillis);
        }

        @Override
        public A4SService.PayloadHandler getPayloadHandler() {
            return new A4SService.PayloadHandler() {
                @Override
                public void handle(Bundle payload) {
                    // no in-app module here takes a payload; the push manager already tracks it
                    Log.debug("A4S|Payload stored: " + payload.keySet());
                }
            };
        }
    };

    public static synchronized A4S get(Context context) {
        if (sInstance == null) {
            sInstance = new A4S(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Starts the session: foreground tracking, the push manager (told the sharedId) and the install/open tracking. */
    private A4S(Context context) {
        mContext = context;
        AppState.getInstance(context);
        mPush = new PushNotificationManager(mController);
        mFacebook = new FacebookProvider(mController);
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new OpenTracker());
        }
        String sharedId = SdkConfig.getInstance(context).sharedId;
        if (sharedId != null) {
            EventDispatcher.getInstance().dispatch(new TrackingCallbacks.StringCallback(sharedId));
        }
        mFacebook.trackInstall();
    }

    public void updateDeviceInfo(Bundle values) {
        new UpdateUserPreferencesTask(mContext, values, false).run();
    }

    public void trackEvent(long type, String... details) {
        new EventTrackingTask(mContext, SdkConfig.getInstance(mContext), type, details).run();
    }

    /** No Facebook login here, so the credentials are empty. */
    public void trackPurchase(Purchase purchase) {
        mFacebook.trackPurchase(purchase, new Bundle());
    }

    public void trackAddToCart(Cart cart) {
        mFacebook.trackCart(cart, new Bundle());
    }

    public void updateGeolocation(Location location) {
        mPush.onLocationChanged(location);
    }

    /** A push message's data (the GCM extras). */
    public void handlePushMessage(Bundle data) {
        mPush.handleMessage(data);
    }

    /** A GCM registration result (registration_id, unregistered or error). */
    public void handlePushRegistration(Bundle data) {
        mPush.handleRegistration(data);
    }

    /** An activity opened from a notification carries the push payload: its opening is broadcast and tracked once. */
    private final class OpenTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Intent intent = activity.getIntent();
            Bundle payload = intent != null ? intent.getBundleExtra(EXTRA_PAYLOAD) : null;
            if (payload != null) {
                intent.removeExtra(EXTRA_PAYLOAD);
                mPush.onNotificationOpened(payload);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
