// Stand-in for Google Play services' Status: whether a result was had.
package com.google.android.gms.common.api;

public final class Status {
	public static final int SUCCESS = 0;
	public static final int INTERNAL_ERROR = 8;

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * Only code 0 counts here; Play services also counts negative codes.
	 */
	public boolean isSuccess() {
		return mStatusCode == SUCCESS;
	}
}
