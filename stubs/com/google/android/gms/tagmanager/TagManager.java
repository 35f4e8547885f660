// Stand-in for Google Tag Manager's TagManager: one DataLayer per app and containers loaded from the app's default container resource.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class TagManager {
	private static TagManager sInstance;

	private final Context mContext;
	private final DataLayer mDataLayer = new DataLayer();

	private TagManager(Context context) {
		mContext = context;
	}

	public static synchronized TagManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TagManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public DataLayer getDataLayer() {
		return mDataLayer;
	}

	/** Nothing is logged here. */
	public void setVerboseLoggingEnabled(boolean enabled) {
	}

	/** There is no network here, so the default container is the one loaded. */
	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		// Read on this thread; Tag Manager loads it asynchronously.
		return new PendingResult<>(new ContainerHolder(mContext, containerId, defaultContainerResourceId));
	}
}
