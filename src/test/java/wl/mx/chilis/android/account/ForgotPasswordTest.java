/*
 * Opens the login screen through the deep-link extra "l" and opens the forgot-password dialog. It
 * checks that invalid e-mails are refused locally and that StubServer records no reset for them. A
 * valid address then produces exactly one reset, a closed dialog and the success toast.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;

/** Forgot password from the login screen; an empty or invalid e-mail is refused before sending. */
public class ForgotPasswordTest extends AccountSteps {

	@Test
	public void forgotPasswordSendsOnlyAValidEmail() throws Exception {
		LoginOrRegisterActivity login = nextActivity(home("l"), LoginOrRegisterActivity.class);
		login.findViewById(R.id.textViewForgotPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView email = (TextView) dialog.findViewById(R.id.editTextEmail);
		// Both the empty string and "ana@" get the same e-mail-invalid error on the field.
		for (String bad : new String[] {"", "ana@"}) {
			email.setText(bad);
			dialog.findViewById(R.id.buttonOk).performClick();
			assertEquals(login.getString(R.string.NEXTGEN_ERROR_EMAIL_INVALID), error(email));
		}
		// The condition is always true, so this only runs the main looper once. Any work queued by
		// the refused clicks is processed before the server's list is checked.
		waitFor("nothing sent", () -> true);
		assertTrue(sServer.getPasswordResets().isEmpty());

		email.setText("ana@example.com");
		dialog.findViewById(R.id.buttonOk).performClick();
		waitFor("reset sent", () -> !dialog.isShowing());
		// Exactly one address was recorded, so the valid send reached the server only once.
		assertEquals(Arrays.asList("ana@example.com"), sServer.getPasswordResets());
		assertEquals(login.getString(R.string.NEXTGEN_FORGOT_PASSWORD_SUCCESS), ShadowToast.getTextOfLatestToast());
	}
}
