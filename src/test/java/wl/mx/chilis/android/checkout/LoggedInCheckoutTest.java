/*
 * A logged-in customer orders to a saved address. After login, the checkout fills in the
 * customer's address and phone from the server. The address button opens AddressBookActivity for a
 * result, and the test picks its only row and delivers that result back by hand. The placed order
 * carries the customer and address ids.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.AddressBookActivity;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;

/** Checkout logged in; the customer's phone and deliverable addresses come from the server, the address book changes it. */
public class LoggedInCheckoutTest extends CheckoutTestBase {

	@Test
	public void customerOrdersToSavedAddress() throws Exception {
		CheckoutFragment c = logInAsAna(openCheckout());
		View v = c.getView();
		waitFor("address", () -> texts(v).contains("Av. Presidente Masaryk 111, Polanco, Ciudad de México"));
		// The phone shown in the phone view comes from the customer's server data.
		assertEquals("5512345678", ((TextView) v.findViewById(R.id.phoneView).findViewById(R.id.phoneNumber)).getText().toString());

		v.findViewById(R.id.buttonDeliveryAddress).performClick();
		// The request intent is read before the book screen is taken, so the result can later be
		// delivered against it.
		Intent request = shadowOf(restaurant()).peekNextStartedActivityForResult().intent;
		AddressBookActivity book = nextActivity(restaurant(), AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.addressList);
		// Waits until the list has loaded its single saved address.
		waitFor("address list", () -> list.getAdapter().getCount() == 1);
		int row = 0;
		// The click on the first row makes the book screen finish with that address as its result.
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		assertTrue(book.isFinishing());
		Intent result = shadowOf(book).getResultIntent();
		// Robolectric does not route the result by itself, so the book's result intent is handed
		// to the restaurant screen as RESULT_OK.
		shadowOf(restaurant()).receiveResult(request, Activity.RESULT_OK, result);

		assertTrue(texts(v).contains("Av. Presidente Masaryk 111, Polanco, Ciudad de México"));
		placeOrder(c);
		waitFor("thank-you", () -> shown() instanceof ThankYouFragment);
		List<JsonObject> orders = sServer.getOrders();
		JsonObject order = orders.get(orders.size() - 1);
		// Both ids are 1: the logged-in customer and the saved address chosen.
		assertEquals(1, order.get("customer_id").getAsInt());
		assertEquals(1, order.get("customer_address_id").getAsInt());
	}
}
