/*
 * Drives the app from launch to the checkout screen, so the checkout tests share one path and one
 * set of finders. openCheckout runs the splash, picks city and area, opens vendor 1, puts a
 * product in the basket, waits for the basket total and presses Place order. The restaurant
 * controller it stores in mRestaurant backs restaurant() and shown(), and closeRestaurant tears it
 * down after each test. The static helpers find FormElementEditText fields by their field name,
 * type into them and read their errors.
 */
package wl.mx.chilis.android.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.custom.views.FormElementEditText;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.checkout.CheckoutFragment;
import wl.mx.chilis.android.fragments.user.LoginFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;

/** From the launch to a filled basket of Parrilla Polanco (area Polanco) and its Place order: the checkout screen. */
public abstract class CheckoutTestBase extends AppTestBase {

	/**
	 * The Home screen opened by the splash. Tests use it to show dialogs after the restaurant
	 * screen is gone.
	 */
	protected HomeActivity mHome;
	/**
	 * Set by openCheckout. restaurant() and shown() fail until it has run.
	 */
	protected ActivityController<RestaurantActivity> mRestaurant;

	/** Closes the restaurant screen so that its fragments leave the app's shared handlers before the next test. */
	@After
	public void closeRestaurant() {
		// A test may already have destroyed the screen, as RateAppTest does, so the lifecycle
		// steps run only on a live screen, in pause, stop, destroy order.
		if (mRestaurant != null && !restaurant().isDestroyed()) {
			mRestaurant.pause().stop().destroy();
		}
	}

	protected RestaurantActivity restaurant() {
		return mRestaurant.get();
	}

	protected Fragment shown() {
		return restaurant().getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	/** Launches the app, picks Ciudad de México / Polanco, fills the basket of vendor 1 and presses Place order. */
	protected CheckoutFragment openCheckout() throws Exception {
		ShoppingCart.clearInstance(); // statics outlive the test methods of a class
		// The splash is built and set up, and the Home activity it starts is taken as the next
		// activity.
		mHome = nextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(), HomeActivity.class);
		AddressHandler h = AddressHandler.getInstance();
		waitFor("cities", () -> h.getCities(true) != null);
		// Waits on getCities(true) and then reads getCities(false), taking the first city.
		h.setSelectedCity(h.getCities(false).get(0), true);
		waitFor("areas", () -> h.getAreas(false) != null && !h.getAreas(false).isEmpty());
		// Polanco is matched by its area id. If no area has that id, no area is selected.
		for (Area a : h.getAreas(false)) {
			if (a.getId() == 101) {
				h.setSelectedSubArea(a, true);
			}
		}
		Vendor v = new Vendor();
		v.setId(1);
		// Only the id is set on the vendor. The restaurant screen loads its menus into
		// ShoppingCart, which the next wait checks.
		Intent i = NavigationUtils.goToRestaurantActivity(RuntimeEnvironment.getApplication()).putExtra("v", v);
		mRestaurant = Robolectric.buildActivity(RestaurantActivity.class, i).setup();
		waitFor("menus", () -> ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getCurrentVendor().getMenus() != null);
		// The second product of the first category of the first menu, in its first variation, with
		// no choices and quantity 2.
		Product p = ShoppingCart.getInstance().getCurrentVendor().getMenus().get(0).getMenuCategories().get(0).getProducts().get(1);
		ShoppingCart.getInstance().addToCart(new LocalShoppingCartProduct(p, p.getProductVariations().get(0), null, 2));
		// Waiting for "$ 348" ensures both that the basket fragment is shown and that its totals
		// have arrived.
		shadowOf(restaurant()).clickMenuItem(R.id.action_basket);
		waitFor("basket", () -> shown() != null && shown().getView() != null && texts(shown().getView()).contains("$ 348"));
		shown().getView().findViewById(R.id.placeOrder).performClick();
		waitFor("checkout", () -> shown() instanceof CheckoutFragment && shown().getView() != null);
		return (CheckoutFragment) shown();
	}

	/** Checkout's Log in menu item, then the seed customer's e-mail and password; back on the checkout. */
	protected CheckoutFragment logInAsAna(CheckoutFragment c) {
		// The menu item is fed straight to the fragment.
		c.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
		waitFor("login", () -> shown() instanceof LoginFragment && shown().getView() != null);
		View login = shown().getView();
		((TextView) login.findViewById(R.id.editTextEmail)).setText("ana@example.com");
		((TextView) login.findViewById(R.id.editTextPassword)).setText("secreto1");
		login.findViewById(R.id.buttonLogin).performClick();
		// The wait needs the login flag and the checkout view back together, because the checkout
		// rebuilds after login.
		waitFor("logged in", () -> ConfigurationStore.isUserLoggedIn() && shown() instanceof CheckoutFragment && shown().getView() != null);
		return (CheckoutFragment) shown();
	}

	/**
	 * Walks the view tree depth first in child order and appends each FormElementEditText to out,
	 * which it also returns.
	 */
	protected static List<FormElementEditText> fields(View v, List<FormElementEditText> out) {
		if (v instanceof FormElementEditText) {
			out.add((FormElementEditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Types the values (field name, text, ...) into the form fields of that name. */
	protected static void fill(View root, String... kv) {
		// kv holds pairs of field name and text. Fields named in no pair are left as they are. If
		// a name appears twice, its last text is the one that stays.
		for (FormElementEditText f : fields(root, new ArrayList<>())) {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i].equals(f.getFieldName())) {
					f.setText(kv[i + 1]);
				}
			}
		}
	}

	/**
	 * The error of the first field with that name. It gives null both when that field has no error
	 * and when no field has the name.
	 */
	protected static String error(View root, String field) {
		for (FormElementEditText f : fields(root, new ArrayList<>())) {
			if (field.equals(f.getFieldName())) {
				return f.getError() == null ? null : f.getError().toString();
			}
		}
		return null;
	}

	/**
	 * Reads the error of a TextView found by id, as a String or null.
	 */
	protected static String error(View root, int id) {
		CharSequence e = ((TextView) root.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** The error a field shows (set through the translations, so it may come a little later). */
	protected static String errorOf(TextView t) {
		// Waits until an error appears, so it is not used to check that a field has no error.
		waitFor("error on " + t, () -> t.getError() != null);
		return t.getError().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The server's list is in creation order, so its last entry is the order the test placed most
	 * recently.
	 */
	protected static JsonObject lastOrder() {
		List<JsonObject> orders = sServer.getOrders();
		return orders.get(orders.size() - 1);
	}

	/**
	 * The guest details used across the tests. Only the e-mail changes, so a test can pick one
	 * with or without an account.
	 */
	protected static void fillGuest(View v, String email) {
		fill(v, "first_name", "Luis", "last_name", "Pérez", "email", email, "mobile_number", "5511112222",
				"address_line1", "Calle Homero 10");
	}

	protected void placeOrder(CheckoutFragment c) {
		c.getView().findViewById(R.id.buttonPlaceOrder).performClick();
	}
}
