/*
 * A guest pays cash, and then the thank-you screen registers that guest. The test checks what the
 * checkout shows, which fields reach the server's latest order, the thank-you message, and that a
 * valid password logs the new customer in and drops the guest data.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** Checkout as a guest paying cash; the thank-you screen turns the guest into a logged-in customer. */
public class GuestCheckoutTest extends CheckoutTestBase {

	@Test
	public void guestPaysCashAndBecomesCustomer() throws Exception {
		CheckoutFragment c = openCheckout();
		View v = c.getView();
		// The checkout shows the chosen city and area, both payment types and the basket total.
		assertTrue(texts(v).containsAll(List.of("Ciudad de México", "Polanco", "Efectivo", "Tarjeta", "$ 348")));
		fillGuest(v, "eva@example.com");
		TextView change = v.findViewById(R.id.editTextChangeFor);
		// The change field is focused before typing, as it would be when a user types into it.
		change.requestFocus();
		change.setText("500");
		((TextView) v.findViewById(R.id.editTextComments)).setText("Sin cebolla");
		placeOrder(c);
		waitFor("thank-you", () -> shown() instanceof ThankYouFragment && shown().getView() != null);
		JsonObject order = lastOrder();
		// No payment row is clicked, so the order goes out with payment type 1.
		assertEquals(1, order.get("payment_type_id").getAsInt());
		assertEquals("Sin cebolla", order.get("customer_comment").getAsString());
		// Only checks that the sent change_for contains 500, so any formatting of the amount
		// passes.
		assertTrue(order.get("change_for").getAsString().contains("500"));
		View ty = shown().getView();
		assertTrue(texts(ty).contains("Thank you! Your order from Parrilla Polanco will arrive in about 40 minutes."));

		// a password under 4 characters is refused, a good one makes the account and logs in
		TextView password = ty.findViewById(R.id.editPassword);
		// "abc" is three characters, under the minimum of four, so pressing register shows the
		// password error.
		password.setText("abc");
		ty.findViewById(R.id.buttonRegister).performClick();
		assertEquals(string(R.string.NEXTGEN_ERROR_PASSWORD_INVALID), errorOf(password));
		password.setText("clave123");
		ty.findViewById(R.id.buttonRegister).performClick();
		// A successful registration finishes the restaurant screen, which is what the wait relies
		// on.
		waitFor("account", () -> restaurant().isFinishing());
		assertEquals(string(R.string.NEXTGEN_GUEST_ACCOUNT_CREATED), ShadowToast.getTextOfLatestToast());
		assertTrue(ConfigurationStore.isUserLoggedIn());
		assertEquals("eva@example.com", ConfigurationStore.getCustomerData().get("email"));
		// JOBS §C 8: the guest data is dropped once the account logs in
		assertNull(ConfigurationStore.getGuestCustomerData());
	}
}
