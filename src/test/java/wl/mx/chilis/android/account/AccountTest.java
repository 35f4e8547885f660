/*
 * Logs Ana in on the Account screen and checks that the form shows the first name the server
 * returned. It then edits that field, saves, and confirms the new value reached
 * ConfigurationStore.
 */
package wl.mx.chilis.android.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** The drawer's Account screen edits and saves the customer's data. */
public class AccountTest extends AccountSteps {

	@Test
	public void accountSavesTheCustomersData() throws Exception {
		HomeActivity home = home(null);
		View account = accountLogin(home);
		assertEquals("Ana", field(account, "first_name").getText().toString());
		field(account, "first_name").setText("Anita");
		home.findViewById(R.id.saveButton).performClick();
		// Saving completes asynchronously, so the test waits for the saved toast before it reads
		// the stored data.
		waitFor("saved", () -> home.getString(R.string.NEXTGEN_SAVED).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Anita", ConfigurationStore.getCustomerData().get("first_name"));
	}
}
