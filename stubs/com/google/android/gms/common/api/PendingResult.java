// Stand-in for Google Play services' PendingResult: a result ready at once, delivered on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	/** The result is already there, so the wait limit never runs out. */
	public void setResultCallback(final ResultCallback<R> callback, long maxTime, TimeUnit unit) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(mResult);
			}
		});
	}
}
