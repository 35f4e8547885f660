/*
 * Logs in, opens the change-password dialog from the Account screen, and drives that one dialog
 * through three attempts. The first fails local validation, the second is refused by the server,
 * and the third succeeds. Each attempt reuses the same Dialog instance, so the attempts must run
 * in this order.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;

/** Change the password from the Account screen; its checks and the server's refusal of a wrong old one. */
public class ChangePasswordTest extends AccountSteps {

	/**
	 * Fills the dialog's three fields and taps OK without waiting. Callers that expect a server
	 * reply follow it with waitFor.
	 */
	static void change(Dialog d, String old, String password, String confirm) {
		((TextView) d.findViewById(R.id.editTextCurrentPassword)).setText(old);
		((TextView) d.findViewById(R.id.editTextPassword)).setText(password);
		((TextView) d.findViewById(R.id.editTextConfirmPassword)).setText(confirm);
		d.findViewById(R.id.buttonOk).performClick();
	}

	@Test
	public void changePasswordChecksThenChangesIt() throws Exception {
		HomeActivity home = home(null);
		accountLogin(home);
		home.findViewById(R.id.changePasswordButton).performClick();
		// Runs the looper so the dialog shown by the click exists before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();

		// "abc" gets the password-invalid error and "abd" does not match it. Both errors are set
		// locally, without a server call.
		change(d, "secreto1", "abc", "abd");
		assertEquals(home.getString(R.string.NEXTGEN_ERROR_PASSWORD_INVALID), error(d.findViewById(R.id.editTextPassword)));
		assertEquals(home.getString(R.string.NEXTGEN_ERROR_PASSWORDS_DONT_MATCH), error(d.findViewById(R.id.editTextConfirmPassword)));

		change(d, "equivocada", "nueva1", "nueva1");
		// The refusal text comes from StubServer and is shown as a toast, while the dialog stays
		// open for another try.
		waitFor("the server's refusal", () -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.isShowing());

		change(d, "secreto1", "nueva1", "nueva1");
		// On success the dialog closes itself, so its hiding is the completion signal.
		waitFor("changed", () -> !d.isShowing());
		assertEquals(home.getString(R.string.NEXTGEN_PASSWORD_CHANGED), ShadowToast.getTextOfLatestToast());
	}
}
