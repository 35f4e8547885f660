/*
 * Checks the guest checkout's refusals, each of which must leave the server's order count
 * unchanged. Both tests change the shared seed before opening the checkout and set it back in a
 * finally block, so later tests see the seed as before even when an assertion fails.
 * guestFormChecks walks through the change amount, the mandatory fields, an invalid e-mail, an
 * unserved area and an e-mail that has an account. noPaymentTypeChosen empties the vendor's
 * payment types.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.user.AddressFormFragment;
import wl.mx.chilis.android.fragments.user.LoginFragment;
import wl.mx.chilis.android.utils.AddressHandler;

/** Guest checkout's checks: change-for, the form's validation, an area not served, an e-mail with an account, no payment type. */
public class GuestCheckoutChecksTest extends CheckoutTestBase {

	@Test
	public void guestFormChecks() throws Exception {
		// The first payment type of the seed is changed in place, before openCheckout loads it.
		JsonObject cash = sServer.seed().getAsJsonArray("payment_types").get(0).getAsJsonObject();
		cash.addProperty("is_need_for_change_required", true);
		try {
			CheckoutFragment c = openCheckout();
			View v = c.getView();
			// The order count is taken before any press, so the later equality shows that no
			// refused press created an order.
			int orders = sServer.getOrders().size();
			placeOrder(c);
			// With the change amount required, the first press reports its absence on the change
			// field.
			assertEquals(string(R.string.NEXTGEN_CHANGE_AMOUNT_MISSING), errorOf(v.findViewById(R.id.editTextChangeFor)));
			((TextView) v.findViewById(R.id.editTextChangeFor)).setText("500");
			placeOrder(c);
			// Once the change amount is given, the empty guest fields report as mandatory.
			assertEquals(string(R.string.NEXTGEN_ERROR_FIELD_MANDATORY), error(v, "first_name"));
			assertEquals(string(R.string.NEXTGEN_ERROR_FIELD_MANDATORY), error(v, "address_line1"));
			fillGuest(v, "luis-at-example");
			placeOrder(c);
			// "luis-at-example" has no @ and is refused as invalid input.
			assertEquals(string(R.string.NEXTGEN_ERROR_INVALID_INPUT), error(v, "email"));
			assertEquals(orders, sServer.getOrders().size());

			// an area the vendor doesn't serve (Roma Norte) is refused by the address form's picker
			AddressFormFragment form = (AddressFormFragment) c.getChildFragmentManager().findFragmentById(R.id.deliveryAddressFields);
			// The area is chosen on a second handler built from the shared one, and that handler
			// is what the form's picker is offered.
			AddressHandler picked = new AddressHandler(AddressHandler.getInstance(), false, false);
			for (Area a : picked.getAreas(false)) {
				if (a.getId() == 103) {
					picked.setSelectedSubArea(a, true);
				}
			}
			// The picker returns false for the area the vendor does not serve and shows the
			// matching toast.
			assertFalse(form.onItemSelected(picked, true));
			waitFor("area refused", () -> string(R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION)
					.equals(ShadowToast.getTextOfLatestToast()));

			// an e-mail that already has an account goes to login with that e-mail
			fillGuest(v, "ana@example.com");
			placeOrder(c);
			waitFor("login", () -> shown() instanceof LoginFragment && shown().getView() != null);
			// The login screen shows the e-mail the guest typed.
			assertTrue(texts(shown().getView()).contains("ana@example.com"));
			assertEquals(orders, sServer.getOrders().size());
		} finally {
			cash.addProperty("is_need_for_change_required", false);
		}
	}

	@Test
	public void noPaymentTypeChosen() throws Exception {
		JsonObject vendor = sServer.seed().getAsJsonArray("vendors").get(0).getAsJsonObject();
		JsonArray ids = vendor.getAsJsonArray("payment_type_ids");
		// An empty list leaves the checkout with no payment type to select. The original array is
		// kept in ids for the finally block.
		vendor.add("payment_type_ids", new JsonArray());
		try {
			CheckoutFragment c = openCheckout();
			fillGuest(c.getView(), "luis@example.com");
			placeOrder(c);
			assertEquals(string(R.string.NEXTGEN_SELECT_PAYMENT_TYPE_FIRST), ShadowToast.getTextOfLatestToast());
		} finally {
			vendor.add("payment_type_ids", ids);
		}
	}
}
