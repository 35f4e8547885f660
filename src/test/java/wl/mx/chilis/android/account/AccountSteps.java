package wl.mx.chilis.android.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.custom.views.FormElementEditText;

/**
 * Steps of the customer jobs (24-27, 37). The app keeps statics across a class's test methods while its stored
 * data is reset, so each class runs one flow from the app's start.
 */
abstract class AccountSteps extends AppTestBase {

	/** The app's start, with the deep-link extra "s" when not null: splash → Home. */
	static HomeActivity home(String s) throws Exception {
		// Without the extra, the splash takes its default path to Home.
		Intent intent = s == null ? new Intent() : new Intent().putExtra("s", s);
		return nextActivity(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get(), HomeActivity.class);
	}

	/** Taps the drawer item (HomeActivity.*_ITEM). */
	static void drawer(HomeActivity home, int item) {
		ListView list = (ListView) home.findViewById(R.id.leftDrawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matched by the item's position constant rather than its list index, so reordering
			// the drawer doesn't break callers.
			if (((HomeActivity.ItemInfo) list.getAdapter().getItem(i)).position == item) {
				// The row index is passed as both position and id; no row view is needed.
				list.performItemClick(null, i, i);
				// An always-true condition just drains the main looper once so the chosen screen
				// is shown.
				waitFor("drawer item", () -> true);
				return;
			}
		}
		throw new AssertionError("no drawer item " + item);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String error(View v) {
		CharSequence e = ((TextView) v).getError();
		// Null when the field shows no error.
		return e == null ? null : e.toString();
	}

	static String error(Activity a, int id) {
		return error(a.findViewById(id));
	}

	/** The form field the configuration names, under the view. */
	static FormElementEditText field(View v, String name) {
		// Depth-first; the first matching field wins. The name must not be null.
		if (v instanceof FormElementEditText && name.equals(((FormElementEditText) v).getFieldName())) {
			return (FormElementEditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			FormElementEditText f = field(((ViewGroup) v).getChildAt(i), name);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Logs Ana in on the drawer's Account screen; returns the Account screen's view. */
	static View accountLogin(HomeActivity home) {
		drawer(home, HomeActivity.ACCOUNT_ITEM);
		type(home, R.id.editTextEmail, "ana@example.com");
		type(home, R.id.editTextPassword, "secreto1");
		home.findViewById(R.id.buttonLoginAccount).performClick();
		// The form only appears after the login response, so typing alone is not enough.
		waitFor("account form", () -> home.findViewById(R.id.formUserData) != null);
		return home.findViewById(R.id.accountContent);
	}
}
