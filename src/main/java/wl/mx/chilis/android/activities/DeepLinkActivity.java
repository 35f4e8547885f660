package wl.mx.chilis.android.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import wl.mx.chilis.android.custom.activities.FoodPandaActivity;
import wl.mx.chilis.android.data.models.NavigationActionContext;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.serverUtils.ApiKeys;

/**
 * Entry of push deep links: turns the link's query into a navigation context plus the start
 * screen extras and restarts the app through the splash screen, which passes them on.
 */
public class DeepLinkActivity extends FoodPandaActivity {

	// Start screen and the restaurant list's search query, passed on as text.
	private static final String[] TEXT_KEYS = { "s", "q" };
	// Ids read as ints by the screens the link leads to (a vendor travels as a whole object, not as "v").
	private static final String[] ID_KEYS = { "m", "k", "p", "o" };

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleLink(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the link being handled now.
		setIntent(intent);
		handleLink(intent);
	}

	private void handleLink(Intent intent) {
		HashMap<String, String> values = new HashMap<>();
		// Without a link the splash screen still starts, with no text or id extras.
		if (intent != null && intent.getData() != null) {
			values = UrlUtils.getQueryMap(intent.getData().toString());
		}

		Intent next = NavigationUtils.goToSplashScreen(this);
		try {
			next.putExtra(ApiKeys.BUNDLE_NAVIGATION_ACTION_CONTEXT, NavigationActionContext.createFromNotificationValues(values));
		} catch (NumberFormatException ignored) {
			// A malformed id leaves the link without a navigation context.
		}
		for (String key : TEXT_KEYS) {
			if (values.get(key) != null) {
				next.putExtra(key, values.get(key));
			}
		}
		// Each id is parsed on its own, so one malformed id drops only that extra. For example
		// m=12 is passed as the int 12, and m=abc is left out.
		for (String key : ID_KEYS) {
			try {
				if (values.get(key) != null) {
					next.putExtra(key, Integer.parseInt(values.get(key)));
				}
			} catch (NumberFormatException ignored) {
			}
		}
		startActivity(next);
		// Finishing keeps this pass-through screen off the back stack.
		finish();
	}
}
