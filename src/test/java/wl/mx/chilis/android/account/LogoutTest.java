/*
 * Logs in on the Account screen, taps logout, and checks every place the customer's session lived.
 * These are the OAuth token, the customer data in ConfigurationStore, and the per-country stored
 * auth entry. The customer-only actions and the data form must also disappear.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.serverUtils.Network;

/** Logout on the Account screen drops the customer's token and data and the customer-only actions. */
public class LogoutTest extends AccountSteps {

	@Test
	public void logoutDropsTokenDataAndCustomerScreens() throws Exception {
		HomeActivity home = home(null);
		accountLogin(home);
		assertTrue(ConfigurationStore.isUserLoggedIn());
		home.findViewById(R.id.logoutButton).performClick();
		// The login button reappearing shows the Account screen has redrawn in its logged-out
		// state.
		waitFor("the login form again", () -> home.findViewById(R.id.buttonLoginAccount) != null);

		assertFalse(Network.getConsumer().getOAuthData().isValid());
		assertNull(ConfigurationStore.getCustomerData());
		// The stored auth key includes the current country code, so only that country's entry is
		// checked.
		assertNull(SharedPreferencesData.getString("customer_auth_" + SharedPreferencesData.getCountryCode()));
		assertEquals(View.GONE, home.findViewById(R.id.accountActions).getVisibility());
		assertNull(home.findViewById(R.id.formUserData));
	}
}
