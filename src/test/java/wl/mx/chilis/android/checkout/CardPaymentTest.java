/*
 * A guest pays by card through the card screen. Each payment goes through three helpers in order:
 * payByCard places the order and keeps the request intent in mRequest, typeCard fills and submits
 * the card form, and returnResult hands the card screen's result back to the restaurant screen.
 * The test runs one unpaid answer, then one paid answer, then drives the 3-D Secure web page
 * directly. Each later payByCard overwrites mRequest, so returnResult always answers the most
 * recent payment.
 */
package wl.mx.chilis.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.CardPaymentActivity;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.checkout.ThankYouFragment;

/** A guest pays by card; the card form's checks, the unpaid answer, a paid one, and the 3-D Secure page. */
public class CardPaymentTest extends CheckoutTestBase {

	/**
	 * The intent that started the current card screen. returnResult delivers its result against
	 * this intent, and the test reads its order_code.
	 */
	private Intent mRequest;

	/** Chooses Tarjeta, presses Place order and brings up the card screen the checkout starts. */
	private CardPaymentActivity payByCard(CheckoutFragment c) throws Exception {
		View payments = c.getView().findViewById(R.id.paymentList);
		// The child view of the payment list whose id is 2 is clicked as the card payment choice.
		payments.findViewById(2).performClick();
		placeOrder(c);
		// Placing the order is what starts CardPaymentActivity, so the helper picks that screen up
		// from the restaurant screen.
		CardPaymentActivity card = nextActivity(restaurant(), CardPaymentActivity.class);
		// Kept before the screen finishes, because returnResult needs this exact request to route
		// the result.
		mRequest = card.getIntent();
		return card;
	}

	private static View typeCard(CardPaymentActivity card, String number) {
		View f = card.findViewById(R.id.fragmentContainer);
		// The card form is a fragment added after the activity starts, so its inputs are looked up
		// only once they exist.
		waitFor("card form", () -> f.findViewById(R.id.creditCardNumberInput) != null);
		((TextView) f.findViewById(R.id.creditCardNumberInput)).setText(number);
		((TextView) f.findViewById(R.id.creditCardCVCInput)).setText("737");
		((TextView) f.findViewById(R.id.creditCardHolderInput)).setText("Luis Perez");
		// The number changes between calls, while the CVC and holder are fixed. The same container
		// is returned for further checks.
		f.findViewById(R.id.saveCreditCardAndPayButton).performClick();
		return f;
	}

	private void returnResult(CardPaymentActivity card) {
		// The result code and intent are read only once the screen is finishing, when they are
		// final.
		waitFor("card screen closes", () -> card.isFinishing());
		// Robolectric does not pass a result between activities by itself, so the finished
		// screen's code and intent are handed to the restaurant screen by hand.
		shadowOf(restaurant()).receiveResult(mRequest, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
	}

	@Test
	public void guestPaysByCard() throws Exception {
		CheckoutFragment c = openCheckout();
		fill(c.getView(), "first_name", "Luis", "last_name", "Pérez", "email", "luis@example.com", "mobile_number", "5511112222",
				"address_line1", "Calle Homero 10");
		CardPaymentActivity card = payByCard(c);
		List<JsonObject> orders = sServer.getOrders();
		JsonObject order = orders.get(orders.size() - 1);
		// The card screen is given the code of the latest order on the server, so the card payment
		// is tied to the order just placed.
		assertEquals(order.get("code").getAsString(), mRequest.getStringExtra("order_code"));

		// the form's checks: every empty field is mandatory, a number is at most 16 digits
		View f = card.findViewById(R.id.fragmentContainer);
		waitFor("card form", () -> f.findViewById(R.id.creditCardNumberInput) != null);
		// Submitting the empty form makes every field show its mandatory error.
		f.findViewById(R.id.saveCreditCardAndPayButton).performClick();
		for (int id : new int[] {R.id.creditCardNumberInput, R.id.creditCardCVCInput, R.id.creditCardHolderInput}) {
			assertEquals(string(R.string.NEXTGEN_ERROR_FIELD_MANDATORY), errorOf((TextView) f.findViewById(id)));
		}
		((TextView) f.findViewById(R.id.creditCardNumberInput)).setText("41111111111111112222");
		// The twenty digits typed are refused with a toast. The field keeps the first 16, grouped
		// in fours, as the next assertion checks.
		assertEquals("A card number has at most 16 digits", ShadowToast.getTextOfLatestToast());
		assertEquals("4111 1111 1111 1111", ((TextView) f.findViewById(R.id.creditCardNumberInput)).getText().toString());

		// the billing stand-in answers unpaid: the checkout tells the card failed
		typeCard(card, "4111111111111111");
		// The server has not yet been told to approve cards, so this result is a failure and the
		// checkout stays shown.
		returnResult(card);
		assertEquals(string(R.string.NEXTGEN_ISSUE_APPEARED_WHILE_VALIDATING_CARD), ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof CheckoutFragment);

		// paid: the order completes
		sServer.setCardPaymentsSucceed(true);
		// A fresh Place order creates a new order and a new request, which replaces mRequest.
		card = payByCard(c);
		typeCard(card, "4111111111111111");
		returnResult(card);
		waitFor("thank-you", () -> shown() instanceof ThankYouFragment);
		String code = mRequest.getStringExtra("order_code");
		JsonObject paid = null;
		// The loop keeps the last order whose code matches the current request.
		for (JsonObject o : sServer.getOrders()) {
			if (o.get("code").getAsString().equals(code)) {
				paid = o;
			}
		}
		assertTrue(paid.get("paid").getAsBoolean());

		// 3-D Secure: an order answered with an external payment url opens SecureFragment; its completion
		// redirect asks the server whether the order is paid
		Intent secure = new Intent(mRequest).putExtra("external_url", "http://127.0.0.1/3ds");
		// A copy of the last card request plus an external_url starts the card screen on its web
		// page.
		CardPaymentActivity page = Robolectric.buildActivity(CardPaymentActivity.class, secure).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Starting a page at the completion redirect address is what the screen's WebViewClient
		// acts on.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://deep-link/3d-secure-complete-redirect?ok", null);
		waitFor("verified", () -> page.isFinishing());
		// The verified payment finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}
}
