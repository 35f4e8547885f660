// Stand-in for Google Analytics' GoogleAnalytics: sends nothing; keeps the dispatch period it is given.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private int mLocalDispatchPeriod = 1800;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		mLocalDispatchPeriod = seconds;
	}

	public int getLocalDispatchPeriod() {
		return mLocalDispatchPeriod;
	}
}
