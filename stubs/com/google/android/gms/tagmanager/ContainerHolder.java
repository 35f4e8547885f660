// Stand-in for Google Tag Manager's ContainerHolder: the container is the app's default one, a JSON map read from a raw resource.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class ContainerHolder {
	private final Context mContext;
	private final int mDefaultContainerResId;
	private Status mStatus;

	ContainerHolder(Context context, String containerId, int defaultContainerResId) {
		mContext = context;
		mDefaultContainerResId = defaultContainerResId;
		refresh();
	}

	public Status getStatus() {
		return mStatus;
	}

	/** No network: the container is read again from its raw resource; it loads when that holds a JSON map. */
	public synchronized void refresh() {
		try (InputStream in = mContext.getResources().openRawResource(mDefaultContainerResId);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			mStatus = new Status(Status.SUCCESS);
		} catch (Exception e) {
			mStatus = new Status(Status.INTERNAL_ERROR);
		}
	}
}
