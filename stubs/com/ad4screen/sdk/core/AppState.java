// Stand-in for the SDK's AppState: follows the app's activities to tell whether it is in the foreground.
package com.ad4screen.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class AppState implements Application.ActivityLifecycleCallbacks {
    private static AppState sInstance;
    private int mStarted;
    private int mResumed;
    private String mResumedActivity;

    public static synchronized AppState getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppState();
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                ((Application) app).registerActivityLifecycleCallbacks(sInstance);
            }
        }
        return sInstance;
    }

    public synchronized boolean isInForeground() {
        return mResumed > 0;
    }

    /** An activity is started but not resumed yet. */
    public synchronized boolean isForegroundPending() {
        return mStarted > mResumed;
    }

    /** Class name of the resumed activity, null when none is. */
    public synchronized String getResumedActivity() {
        return mResumedActivity;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mResumed++;
        mResumedActivity = activity.getClass().getName();
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        mResumed = Math.max(0, mResumed - 1);
        if (mResumed == 0) {
            mResumedActivity = null;
        }
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        mStarted = Math.max(0, mStarted - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
