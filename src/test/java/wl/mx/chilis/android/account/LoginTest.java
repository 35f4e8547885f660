/*
 * Reaches the login screen through the deep-link extra "l" and tries three logins in order. The
 * first fails local checks, the second gets the server's wrong-password error, and the third loads
 * the customer into ConfigurationStore.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** Login from the deep link "s"="l", with its checks and the server's error. */
public class LoginTest extends AccountSteps {

	@Test
	public void loginRefusesBadInputAndWrongPasswordThenLoadsTheCustomer() throws Exception {
		LoginOrRegisterActivity login = nextActivity(home("l"), LoginOrRegisterActivity.class);
		// Both inputs fail local validation, so each field shows its own error and nothing is
		// sent.
		type(login, R.id.editTextEmail, "ana@example");
		type(login, R.id.editTextPassword, "abc");
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(login.getString(R.string.NEXTGEN_ERROR_EMAIL_INVALID), error(login, R.id.editTextEmail));
		assertEquals(login.getString(R.string.NEXTGEN_ERROR_PASSWORD_INVALID), error(login, R.id.editTextPassword));

		type(login, R.id.editTextEmail, "ana@example.com");
		type(login, R.id.editTextPassword, "falsa123");
		login.findViewById(R.id.buttonLogin).performClick();
		// The server's error message is shown verbatim in a toast, and the user stays logged out.
		waitFor("the server's error", () -> "Invalid e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ConfigurationStore.isUserLoggedIn());

		type(login, R.id.editTextPassword, "secreto1");
		login.findViewById(R.id.buttonLogin).performClick();
		// On success the login activity finishes itself, so isFinishing is the signal that login
		// completed.
		waitFor("login", login::isFinishing);
		assertTrue(ConfigurationStore.isUserLoggedIn());
		assertEquals("Ana", ConfigurationStore.getCustomerData().get("first_name"));
	}
}
