/*
 * Sends a GET to the forgot-password URL built from the URL-encoded email and reports only whether
 * the server accepted it. parseResponse never reads the body: a response that ApiResponse.isValid
 * accepts becomes success(true), and any other becomes an error wrapping an ApiError built from
 * the response.
 */
package wl.mx.chilis.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import wl.mx.chilis.android.custom.fragments.Listeners;
import wl.mx.chilis.android.net.base.ApiError;
import wl.mx.chilis.android.net.base.ApiResponse;
import wl.mx.chilis.android.net.base.JsonRequest;
import wl.mx.chilis.android.net.base.VolleyListener;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

public class ForgotPassword extends JsonRequest<Boolean> {

	/**
	 * Holds the raw, unencoded email so copy() can rebuild the request; the constructor encodes it
	 * again on each build.
	 */
	private String mEmail;

	public ForgotPassword(String email, Listeners.FPLoadingListener loadingListener,
			VolleyListener<Boolean> listener) {
		super(Method.GET, APIUrls.getForgotPasswordUrl(UrlUtils
				.encodeString(email)), null, listener, loadingListener,
				new TypeToken<Boolean>() {
				}.getType());
		mEmail = email;
	}

	@Override
	protected com.android.volley.Response<Boolean> parseResponse(
			NetworkResponse response) {
		if (!ApiResponse.isValid(response))
			return com.android.volley.Response.error(new ApiError(response));

		return com.android.volley.Response.success(true,
				HttpHeaderParser.parseCacheHeaders(response));

	}

	@Override
	protected JsonRequest<Boolean> copy() {
		return new ForgotPassword(mEmail, mLoadingListener, mVolleyListener);
	}

	@Override
	protected boolean hasToBeLoggedIn() {
		return true;
	}

	@Override
	protected int getLoadingMessageResource() {
		// Returns 0 instead of an R.string id like the ones other requests in this package give.
		return 0;
	}

}
