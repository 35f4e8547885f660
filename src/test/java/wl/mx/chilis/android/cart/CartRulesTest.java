/*
 * Checks cart logic against one half-and-half pizza parsed with Gson, with no screen launched. The
 * tests cover which choice sections block adding a product, how half toppings are priced under
 * half types "A" and "B", and how the ShoppingCart singleton merges lines and builds its JSON
 * body. Each test gets a freshly parsed product. Before each test, the country and an empty
 * country configuration are set, since the cart code reads both.
 */
package wl.mx.chilis.android.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.CountryLocalData;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Choice;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.ProductVariation;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.pickers.restaurant.ToppingPickerFragment;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.ProductChoicesHandler;
import wl.mx.chilis.android.utils.ProductCostUtils;

/** The cart rules the product and basket jobs rest on: choice sections, prices and the calculate body. */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

	/** A half-and-half pizza: choices Masa (full) and Mitad (per half), toppings Extras (per half, max 2) and Salsas. */
	private static final String PIZZA = "{'id':7,'name':'Pizza','half_type':'A','product_variations':[{'id':70,'name':'Grande','price':100,"
			+ "'choices':[{'id':10,'name':'Masa','quantity_minimum':1,'quantity_maximum':1,'options':[{'id':1,'price':0},{'id':2,'price':5}]},"
			+ "{'id':11,'name':'Mitad','is_half_half_applicable':true,'quantity_minimum':1,'quantity_maximum':1,'options':[{'id':3},{'id':4}]}],"
			+ "'toppings':[{'id':12,'name':'Extras','is_half_half_applicable':true,'quantity_maximum':2,'options':[{'id':5,'price':10},{'id':6,'price':20}]},"
			+ "{'id':13,'name':'Salsas','quantity_maximum':3,'options':[{'id':8,'price':4},{'id':9,'price':-1}]}]}]}";

	private final Product mPizza = new Gson().fromJson(PIZZA, Product.class);
	private final ProductVariation mGrande = mPizza.getProductVariations().get(0);

	@Before
	public void countryChosen() {
		SharedPreferencesData.updateCountryData("MX", ""); // tracking of cart changes reads the country
		ConfigurationStore.setConfigurationInstance(new CountryLocalData()); // prices format without its settings
	}

	/**
	 * Indexes the variation's choices followed by its toppings, giving 0 Masa, 1 Mitad, 2 Extras
	 * and 3 Salsas, as the picks below rely on.
	 */
	private Choice choice(int index) {
		return mGrande.getMenuOptionals().get(index);
	}

	/**
	 * Builds a cart choice holding the options at the given indexes, each tagged with the same
	 * position ("full", "left" or "right").
	 */
	private CartChoice pick(int choice, String position, int... options) {
		CartChoice c = new CartChoice(choice(choice));
		for (int o : options) {
			c.getCartOptions().add(new CartOption(choice(choice).getOptions().get(o), position));
		}
		return c;
	}

	@Test
	public void mandatoryChoicesPerSectionAndMaximum() {
		ProductChoicesHandler h = new ProductChoicesHandler(mGrande.getMenuOptionals(), mPizza.hasHalf(), null);
		// Masa; Mitad left; Extras left; Mitad right; Extras right; Salsas
		assertEquals(6, h.getSectionsCount());
		assertEquals("left", ProductChoicesHandler.getOptionType(h.getTypeForPosition(1)));
		assertEquals("right", ProductChoicesHandler.getOptionType(h.getTypeForPosition(3)));
		// mustAddMoreItems returns the position of the first mandatory section still short of
		// picks. Nothing picked gives 0 (Masa), after Masa it gives 1 (Mitad left), after the left
		// pick it gives 3, and -1 means none.
		assertEquals(0, ProductChoicesHandler.mustAddMoreItems(h));
		h.getSelectectedChoicesForPosition(0).add(pick(0, "full", 1));
		assertEquals(1, ProductChoicesHandler.mustAddMoreItems(h));
		h.getSelectectedChoicesForPosition(1).add(pick(1, "left", 0));
		assertEquals(3, ProductChoicesHandler.mustAddMoreItems(h)); // a right pick doesn't count for the left
		h.getSelectectedChoicesForPosition(3).add(pick(1, "right", 1));
		assertEquals(-1, ProductChoicesHandler.mustAddMoreItems(h)); // optional sections never block

		// Merging folds the per-half sections back into one CartChoice per choice, so the cart
		// holds only Masa and Mitad.
		ArrayList<CartChoice> merged = ProductChoicesHandler.mergeCartChoices(h);
		assertEquals(2, merged.size());
		assertEquals(2, merged.get(1).getCartOptions().size()); // Mitad's halves in one choice

		// the handler built back from the cart choices keeps each half in its own section
		ProductChoicesHandler again = new ProductChoicesHandler(mGrande.getMenuOptionals(), true, merged);
		assertEquals(-1, ProductChoicesHandler.mustAddMoreItems(again));
		assertEquals(1, again.getSelectectedChoicesForPosition(3).get(0).getCartOptions().size());

		// maximum: Extras takes 2 options, both halves counted together
		ToppingPickerFragment page = new ToppingPickerFragment();
		page.getAddedChoices().add(pick(2, "left", 0));
		assertTrue(page.canAddMoreItems(choice(2)));
		page.getAddedChoices().get(0).getCartOptions().add(new CartOption(choice(2).getOptions().get(1), "right"));
		assertFalse(page.canAddMoreItems(choice(2)));
	}

	@Test
	public void productCost() {
		ArrayList<CartChoice> choices = new ArrayList<>();
		choices.add(pick(0, "full", 1)); // Masa $5
		CartChoice extras = pick(2, "left", 0); // $10 left
		extras.getCartOptions().add(new CartOption(choice(2).getOptions().get(1), "right")); // $20 right
		choices.add(extras);
		choices.add(pick(3, "full", 0, 1)); // Salsas $4 and -$1 (not counted)

		// Under "A" the halves are averaged: 5 for Masa plus (10+20)/2 = 15 for Extras plus 4 for
		// Salsas gives 24. The -1 option adds nothing.
		assertEquals(5 + 15 + 4, ProductCostUtils.getToppingsPrice(choices, "A"), 0.001); // halves averaged
		// Under "B" only the dearer half, 20, is charged, giving 29. With an empty half type both
		// halves add up to 30, giving 39.
		assertEquals(5 + 20 + 4, ProductCostUtils.getToppingsPrice(choices, "B"), 0.001); // dearer half
		assertEquals(5 + 30 + 4, ProductCostUtils.getToppingsPrice(choices, ""), 0.001);
		ArrayList<CartChoice> half = new ArrayList<>();
		half.add(extras);
		// For one half, "A" halves one option's price (10/2 = 5 with true, 20/2 = 10 with false).
		// "B" gives 0 with true and the full 20 with false.
		assertEquals(5, ProductCostUtils.getToppingsPriceForHalf(half, "A", true), 0.001);
		assertEquals(10, ProductCostUtils.getToppingsPriceForHalf(half, "A", false), 0.001);
		assertEquals(0, ProductCostUtils.getToppingsPriceForHalf(half, "B", true), 0.001);
		assertEquals(20, ProductCostUtils.getToppingsPriceForHalf(half, "B", false), 0.001);
		// The variation price 100 plus the toppings 24 under the pizza's half type "A", times
		// quantity 3, gives 372.
		assertEquals((24 + 100) * 3, ProductCostUtils.getCostForLocalShoppingPr(new LocalShoppingCartProduct(mPizza, mGrande, choices, 3)), 0.001);
	}

	@Test
	public void cartBody() throws Exception {
		Vendor vendor = new Vendor();
		vendor.setId(1);
		// ShoppingCart is a singleton, so it is cleared first to keep earlier tests' state out.
		ShoppingCart.clearInstance();
		ShoppingCart.initWithVendor(vendor);
		ShoppingCart cart = ShoppingCart.getInstance();
		assertEquals(ShoppingCart.PICKUP_TYPE, cart.getDeliveryType()); // no metadata offering delivery
		cart.setDeliveryDelivering();
		ArrayList<CartChoice> choices = new ArrayList<>();
		choices.add(pick(0, "full", 1));
		choices.add(pick(2, "left", 0));
		assertTrue(cart.addToCart(new LocalShoppingCartProduct(mPizza, mGrande, choices, 15)));
		// A line with no choices and quantity 0 is refused.
		assertFalse(cart.addToCart(new LocalShoppingCartProduct(mPizza, mGrande, null, 0)));
		// Without an area, toJson returns an empty object even though the cart has a line.
		assertEquals("{}", cart.toJson().toString()); // no area yet

		cart.setArea(new Gson().fromJson("{'id':101}", Area.class));
		// Adding the same product with the same choices merges into the existing line instead of
		// adding a second one.
		assertTrue(cart.addToCart(new LocalShoppingCartProduct(mPizza, mGrande, choices, 10))); // same line: 25, capped at 20
		assertEquals(1, cart.getShoppingCartProducts().size());
		// 100 for Grande plus 5 for Masa plus the 10 left Extra averaged to 5 gives 110, and 110
		// times 20 is 2200.
		assertEquals((100 + 5 + 5) * 20, cart.getTotalCost(), 0.001);
		// addVoucher adds a vouchers array to the body. In the body, toppings and choices are
		// listed separately with their half types, and each product carries its vendor_id.
		JSONObject body = ShoppingCart.addVoucher(cart.toJson(), "CHILIS10");
		assertEquals("{\"location\":{\"location_type\":\"area\",\"area_id\":101},\"expedition_type\":\"delivery\","
				+ "\"products\":[{\"variation_id\":70,\"quantity\":20,\"toppings\":[{\"id\":5,\"type\":\"left\"}],"
				+ "\"choices\":[{\"id\":2,\"type\":\"full\"}],\"vendor_id\":1}],\"vouchers\":[\"CHILIS10\"]}", body.toString());

		cart.setDeliveryPickup();
		// Setting a line's quantity to 0 removes it, so the products array is empty and the total
		// drops to 0.
		cart.updateCartProduct(cart.getShoppingCartProducts().get(0).getIdentifier(), 0);
		assertEquals("{\"location\":{\"location_type\":\"area\",\"area_id\":101},\"expedition_type\":\"pickup\",\"products\":[]}",
				cart.toJson().toString());
		assertEquals(0, cart.getTotalCost(), 0.001);
	}
}
