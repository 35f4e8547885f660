/*
 * Tests the basket's server-priced lines and totals, changing a quantity, deleting a line and
 * switching to pickup, as well as a voucher at checkout and the minimum-order and empty-basket
 * refusals. Products go straight into the ShoppingCart through add, and the basket is then opened
 * from the menu item. After each change the tests wait for the shown total, because the totals
 * come back from the server. In basket(), the total is the subtotal plus the $ 30 delivery fee
 * until pickup removes that fee. The VAT line is shown but not added to the total.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.fragments.checkout.BasketFragment;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;

/** The basket (server lines and totals, quantity, delete, pickup, place order) and a voucher at checkout. */
public class BasketTest extends RestaurantSteps {

	/** Puts variation n (0-based) of product id into the cart with the first option of each listed choice. */
	static void add(int productId, int variation, int quantity, int... choices) {
		// Searches every menu and category for the first product with that id and adds it once.
		// When no product matches, nothing is added.
		for (Menu m : ShoppingCart.getInstance().getCurrentVendor().getMenus()) {
			for (MenuCategory c : m.getMenuCategories()) {
				for (Product p : c.getProducts()) {
					if (p.getId() == productId) {
						ProductVariation v = p.getProductVariations().get(variation);
						ArrayList<CartChoice> picked = new ArrayList<>();
						for (int n : choices) {
							// Each index in choices selects a menu optional of the variation. Only
							// that choice's first option is added, with "full".
							Choice choice = v.getMenuOptionals().get(n);
							CartChoice cc = new CartChoice(choice);
							cc.getCartOptions().add(new CartOption(choice.getOptions().get(0), "full"));
							picked.add(cc);
						}
						ShoppingCart.getInstance().addToCart(new LocalShoppingCartProduct(p, v, picked, quantity));
						return;
					}
				}
			}
		}
	}

	static BasketFragment openBasket(RestaurantActivity ra) {
		// The menu item is fed straight to the activity, and the wait covers the basket fragment
		// replacing the content.
		ra.onOptionsItemSelected(new RoboMenuItem(R.id.action_basket));
		waitFor("basket", () -> content(ra) instanceof BasketFragment);
		return (BasketFragment) content(ra);
	}

	/** The amount a price line shows, null while hidden. */
	static String line(View v, int id) {
		View l = v.findViewById(id);
		// The hidden check comes first, so a hidden line returns null without reading its text.
		return l.getVisibility() == View.VISIBLE ? ((TextView) l.findViewById(R.id.priceItemPriceText)).getText().toString() : null;
	}

	static String total(View v) {
		return ((TextView) v.findViewById(R.id.priceTextView)).getText().toString();
	}

	static void waitTotal(View v, String total) {
		waitFor("total " + total, () -> total.equals(total(v)));
	}

	/** Oldtimer Sencilla (Término: Medio, Extras: Tocino $20) x2 and Big Mouth Bites x1, in the basket. */
	static BasketFragment basketWithTwoProducts(RestaurantActivity ra) {
		// Variation 0 of product 1001 with choices 0 and 1, quantity 2, followed by variation 0 of
		// product 1002, quantity 1.
		add(1001, 0, 2, 0, 1);
		add(1002, 0, 1);
		BasketFragment basket = openBasket(ra);
		// $ 527 is the $ 497 subtotal plus the $ 30 delivery fee.
		waitTotal(basket.getView(), "$ 527");
		return basket;
	}

	@Test
	public void basket() throws Exception {
		RestaurantActivity ra = openRestaurant(1);
		View v = basketWithTwoProducts(ra).getView();
		ViewGroup rows = v.findViewById(R.id.basketProductsLayout);
		assertEquals(2, rows.getChildCount());
		// $ 338 for two Oldtimers at $ 169 each. With Big Mouth Bites at $ 159, the subtotal is $
		// 338 + $ 159 = $ 497.
		assertTrue(texts(v).toString(), texts(rows.getChildAt(0)).containsAll(java.util.Arrays.asList("Oldtimer (Sencilla)", "Medio, Tocino", "$ 338")));
		assertEquals("$ 497", line(v, R.id.subtotalLine));
		assertEquals("$ 30", line(v, R.id.deliveryFeeLine));
		assertEquals("$ 68.55", line(v, R.id.vatLine));

		// Big Mouth Bites quantity 1 -> 3
		EditText quantity = rows.getChildAt(1).findViewById(R.id.quantityEditText);
		quantity.setText("3");
		// The new quantity is sent only when the editor action fires, not while the text is typed.
		quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Three Big Mouth Bites make the subtotal $ 338 + 3 × $ 159 = $ 815, and the total $ 815 +
		// $ 30 = $ 845.
		waitTotal(v, "$ 845");
		assertEquals("$ 815", line(v, R.id.subtotalLine));

		// delete the Oldtimer line
		rows.getChildAt(0).findViewById(R.id.rightView).performClick();
		// Without the Oldtimer, the subtotal is 3 × $ 159 = $ 477, and the total $ 477 + $ 30 = $
		// 507.
		waitTotal(v, "$ 507");
		assertEquals(1, rows.getChildCount());
		// Only one line remains, with quantity 3.
		assertEquals("2003x3;", cart());

		// pickup: no delivery fee
		v.findViewById(R.id.pickupView).performClick();
		// With pickup, the $ 30 fee drops out and the total equals the $ 477 subtotal.
		waitTotal(v, "$ 477");
		assertEquals(ShoppingCart.PICKUP_TYPE, ShoppingCart.getInstance().getDeliveryType());

		v.findViewById(R.id.placeOrder).performClick();
		waitFor("checkout", () -> content(ra) instanceof CheckoutFragment);
	}

	@Test
	public void voucherAtCheckout() throws Exception {
		RestaurantActivity ra = openRestaurant(1);
		basketWithTwoProducts(ra).getView().findViewById(R.id.placeOrder).performClick();
		waitFor("checkout", () -> content(ra) instanceof CheckoutFragment);
		View v = content(ra).getView();
		EditText code = v.findViewById(R.id.editTextVoucherCode);
		TextView total = v.findViewById(R.id.textViewTotal);
		waitFor("total", () -> "$ 527".equals(total.getText().toString()));

		// CHILIS10: 10 % off the subtotal
		code.setText("CHILIS10");
		// The voucher is applied when the field loses focus, so the listener is called with false.
		code.getOnFocusChangeListener().onFocusChange(code, false);
		waitFor("voucher", () -> total.getText().toString().startsWith("$ 477.3")); // 497 - 49.70 + 30
		assertEquals("CHILIS10", ShoppingCart.getInstance().getVoucher().getCode());

		// unknown code: dropped, with the server's message on the field
		code.setText("NOEXISTE");
		code.getOnFocusChangeListener().onFocusChange(code, false);
		// An unknown code puts the server's message on the field and removes any voucher from the
		// cart, including the CHILIS10 applied before.
		waitFor("error", () -> code.getError() != null);
		assertEquals("This voucher doesn't exist", code.getError().toString());
		assertNull(ShoppingCart.getInstance().getVoucher());
	}

	@Test
	public void underMinimumDenied() throws Exception {
		// Set before the restaurant opens, so the app reads this minimum mode.
		sServer.seed().getAsJsonObject("configuration").addProperty("minimum_order_value", "deny_bellow_minimum");
		RestaurantActivity ra = openRestaurant(1);
		add(1003, 0, 1); // Limonada $39, minimum 150
		View v = openBasket(ra).getView();
		// $ 69 is the $ 39 product plus the $ 30 delivery fee.
		waitTotal(v, "$ 69");
		v.findViewById(R.id.placeOrder).performClick();
		// The shortfall is counted against the subtotal, not the total: $ 150 − $ 39 = $ 111.
		assertEquals("Add $ 111 to reach the minimum order", ShadowToast.getTextOfLatestToast());
		assertTrue(content(ra) instanceof BasketFragment);
	}

	@Test
	public void emptyBasket() throws Exception {
		// Below-minimum orders are allowed here, so the refusal comes from the empty basket alone.
		sServer.seed().getAsJsonObject("configuration").addProperty("minimum_order_value", "allow_bellow_minimum");
		RestaurantActivity ra = openRestaurant(1);
		View v = openBasket(ra).getView();
		v.findViewById(R.id.placeOrder).performClick();
		assertEquals(ra.getString(R.string.NEXTGEN_AT_LEAST_1_PRODUCT_IS_REQUIRED_IN_BASKET), ShadowToast.getTextOfLatestToast());
		assertTrue(content(ra) instanceof BasketFragment);
	}
}
