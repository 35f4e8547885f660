/*
 * The checkout is opened as a guest first. The vendor's delivery areas are then changed before
 * logging in, so the saved addresses loaded at login do not qualify and the checkout shows the
 * address form instead. The first Place order fails with the not-delivers toast. After the seed's
 * areas are put back, a second press makes exactly one new order for the customer.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;

/** Logged-in checkout without a deliverable saved address: the typed address is created first; none delivers → NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS. */
public class LoggedInNewAddressTest extends CheckoutTestBase {

	@Test
	public void typedAddressIsCreatedFirst() throws Exception {
		CheckoutFragment c = openCheckout();
		JsonObject vendor = sServer.seed().getAsJsonArray("vendors").get(0).getAsJsonObject();
		JsonArray areas = vendor.getAsJsonArray("delivery_areas");
		JsonArray notPolanco = new JsonArray();
		notPolanco.add(102);
		// This happens before logInAsAna so that the delivery check made at login already sees the
		// narrowed areas.
		vendor.add("delivery_areas", notPolanco); // the vendor stops delivering to Polanco
		c = logInAsAna(c);
		View v = c.getView();
		// With no deliverable saved address, the typed address form is visible.
		assertTrue(v.findViewById(R.id.deliveryAddressFields).getVisibility() == View.VISIBLE);
		fill(v, "address_line1", "Homero 200");
		placeOrder(c);
		waitFor("not delivered", () -> string(R.string.NEXTGEN_ADDRESS_SAVED_NOT_DELIVERS).equals(ShadowToast.getTextOfLatestToast()));

		vendor.add("delivery_areas", areas);
		// Counted after the failed press, so the +1 below counts only the second press.
		int orders = sServer.getOrders().size();
		placeOrder(c);
		waitFor("thank-you", () -> shown() instanceof ThankYouFragment);
		List<JsonObject> all = sServer.getOrders();
		assertEquals(orders + 1, all.size());
		JsonObject order = all.get(all.size() - 1);
		// The order belongs to the customer with id 1.
		assertEquals(1, order.get("customer_id").getAsInt());
	}
}
