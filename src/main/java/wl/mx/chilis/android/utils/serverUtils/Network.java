/*
 * Keeps one process-wide Volley request queue and one OAuth consumer in static fields, built
 * lazily by init from a context and from the customer auth for the stored country code. getQueue
 * rebuilds the queue through the application context whenever it is null, while
 * stopPendingRequests tears the queue down and clears the image loader, so the next getQueue
 * starts fresh.
 */
package wl.mx.chilis.android.utils.serverUtils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.custom.images.FPImageView;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.net.filters.MatchAllFilter;
import wl.mx.chilis.android.net.oauth.OauthConsumer;
import wl.mx.chilis.android.utils.ConfigurationStore;

public class Network {

	private static OauthConsumer mConsumer;
	private static RequestQueue mQueue;

	public static void init(Context context) {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context);
		}
		// The consumer is not reset by stopPendingRequests, so its OAuth data stays from the first
		// init.
		if (mConsumer == null) {
			mConsumer = new OauthConsumer();
			mConsumer.setOAuthData(ConfigurationStore
					.getCustomerAuth(SharedPreferencesData.getCountryCode()));
		}
		FPImageView.init(context);
	}

	public static RequestQueue getQueue() {
		if (mQueue == null) {
			// Also reruns FPImageView.init, so images work again after stopPendingRequests.
			init(FoodpandaApplication.getAppContext());
		}
		return mQueue;
	}

	public static OauthConsumer getConsumer() {
		// Not lazily created; returns null until init has run.
		return mConsumer;
	}

	public static void stopPendingRequests() {
		if (mQueue != null) {
			RequestQueue typedQueue = mQueue;
			// Nulled before cancelling, so a getQueue call from here on builds a new queue instead
			// of returning this stopped one.
			mQueue = null;
			typedQueue.cancelAll(new MatchAllFilter());
			typedQueue.stop();
		}
		FPImageView.clear();
	}
}
