/*
 * Opens registration through the deep-link extra "r", first checking that the terms page loads in
 * HelpDetailActivity. It then submits the form three times on the same activity. The first attempt
 * fails local password checks, the second gets the server's duplicate e-mail error, and the third
 * registers and logs Luis in.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HelpDetailActivity;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.custom.views.FormElementEditText;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** Register from "s"="r" on the configuration's form; password checks, the server's field errors, T&C. */
public class RegisterTest extends AccountSteps {

	/**
	 * The name, e-mail and phone inputs are FormElementEditText views built from the
	 * configuration, so they are found by field name under userDataFields. The password fields
	 * have fixed ids. The terms box is always ticked, so only the e-mail and passwords vary
	 * between attempts.
	 */
	static void register(Activity a, String email, String password, String confirm) {
		View form = a.findViewById(R.id.userDataFields);
		field(form, "first_name").setText("Luis");
		field(form, "last_name").setText("Pérez");
		field(form, "email").setText(email);
		field(form, "mobile_number").setText("5598765432");
		type(a, R.id.editTextPassword, password);
		type(a, R.id.editTextConfirmPassword, confirm);
		((CheckBox) a.findViewById(R.id.checkBoxTermsAndConditions)).setChecked(true);
		a.findViewById(R.id.buttonRegister).performClick();
	}

	@Test
	public void registerChecksThenCreatesTheCustomerAndLogsIn() throws Exception {
		LoginOrRegisterActivity reg = nextActivity(home("r"), LoginOrRegisterActivity.class);
		reg.findViewById(R.id.buttonTermsAndConditions).performClick();
		// The terms button starts HelpDetailActivity, whose WebView receives the terms HTML
		// through loadDataWithBaseURL. The test waits until that data contains the expected
		// phrase.
		WebView web = (WebView) nextActivity(reg, HelpDetailActivity.class).findViewById(R.id.webViewHelp);
		waitFor("terms page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Al hacer un pedido aceptas"));

		// "abc" is three characters and so gets the minimum-length error, and "abd" gets the
		// mismatch error.
		register(reg, "luis@example.com", "abc", "abd");
		assertEquals(reg.getString(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH), error(reg, R.id.editTextConfirmPassword));
		assertEquals(reg.getString(R.string.NEXTGEN_PASSWORD_MIN_4_CHARACTERS), error(reg, R.id.editTextPassword));

		register(reg, "ana@example.com", "clave1", "clave1");
		FormElementEditText email = field(reg.findViewById(R.id.userDataFields), "email");
		// The server's field error is attached to the configuration's e-mail field rather than
		// shown as a toast, and the activity stays open.
		waitFor("field error", () -> email.getError() != null);
		assertEquals("This e-mail is already registered", error(email));
		assertFalse(reg.isFinishing());

		register(reg, "luis@example.com", "clave1", "clave1");
		// A new e-mail makes the activity finish once registration and the following login are
		// done.
		waitFor("register and login", reg::isFinishing);
		assertTrue(ConfigurationStore.isUserLoggedIn());
		assertEquals("luis@example.com", ConfigurationStore.getCustomerData().get("email"));
	}
}
