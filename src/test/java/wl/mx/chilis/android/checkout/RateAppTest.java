/*
 * The rate-the-app dialog comes after an order. The test places a guest order, records one earlier
 * order, then closes the thank-you screen and destroys the restaurant screen, after which the rate
 * dialog is expected. "Later" keeps the dialog allowed. With checkActivities on, both feedback and
 * rate find no app to handle their intents, and each shows its error toast. After rate, the dialog
 * is no longer allowed.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.RateAppUtils;

/** After an order, closing the thank-you screen offers to rate the app (on every second order). */
public class RateAppTest extends CheckoutTestBase {

	@Test
	public void rateAppAfterOrder() throws Exception {
		CheckoutFragment c = openCheckout();
		fillGuest(c.getView(), "luis@example.com");
		placeOrder(c);
		waitFor("thank-you", () -> shown() instanceof ThankYouFragment && shown().getView() != null);
		View ty = shown().getView();
		// Saved after the thank-you screen appears and before Continue is pressed, so the count
		// read on closing is one.
		SharedPreferencesData.saveInt("number_of_orders", 1); // one order before this one
		ty.findViewById(R.id.textViewContinue).performClick();
		assertTrue(restaurant().isFinishing());
		// The dialog is read only after the restaurant screen has gone through its full shutdown.
		mRestaurant.pause().stop().destroy();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // later
		waitFor("later", () -> !rate.isShowing());
		// Choosing later leaves the dialog allowed, so showDialog can bring it up again from Home.
		assertTrue(ConfigurationStore.canShowRateAppDialog());
		// With this on, starting an activity that no installed app handles fails, which sends
		// feedback and rate into their error toasts.
		shadowOf(mHome.getApplication()).checkActivities(true); // no mail app, no store
		RateAppUtils.showDialog(mHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // feedback
		waitFor("no mail app", () -> string(R.string.NEXTGEN_FEEDBACK_ERROR).equals(ShadowToast.getTextOfLatestToast()));
		RateAppUtils.showDialog(mHome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // rate
		waitFor("no store", () -> string(R.string.NEXTGEN_PLAYSTORE_MISSING).equals(ShadowToast.getTextOfLatestToast()));
		// Rate, even when it fails, turns the dialog off for good.
		assertFalse(ConfigurationStore.canShowRateAppDialog());
	}
}
