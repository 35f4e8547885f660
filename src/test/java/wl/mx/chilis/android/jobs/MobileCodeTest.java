/*
 * Tests the register form's phone country code picker. registerPhoneCode starts the splash with
 * the "s"="r" extra, follows it through Home to LoginOrRegisterActivity, and returns the code
 * field. FixedMobileCodeTest reuses that helper, which is why it is package-private and static.
 * Here the code starts at +52, and picking row 1 of the dialog list changes it to +1.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;

/** The phone field's country code picker, editable in the seed's configuration (register form). */
public class MobileCodeTest extends AppTestBase {

	/**
	 * Returns the code view only once the register activity has been set up, so callers can click
	 * it straight away.
	 */
	static TextView registerPhoneCode() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
				new Intent().putExtra("s", "r")).setup().get();
		LoginOrRegisterActivity register = nextActivity(nextActivity(splash, HomeActivity.class), LoginOrRegisterActivity.class);
		waitFor("the phone line", () -> true);
		return (TextView) register.findViewById(R.id.mobileCountryCode);
	}


	@Test
	public void pickAnotherCountryCode() throws Exception {
		TextView code = registerPhoneCode();
		assertEquals("+52", code.getText().toString());
		code.performClick();
		ListView codes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The row's second text is its dial code; the failure message prints all of the row's
		// texts.
		assertEquals(texts(codes.getAdapter().getView(1, null, codes)).toString(), "+1", texts(codes.getAdapter().getView(1, null, codes)).get(1));
		codes.performItemClick(codes.getAdapter().getView(1, null, codes), 1, 1);
		waitFor("the code", () -> "+1".equals(code.getText().toString()));
	}
}
