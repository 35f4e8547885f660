/*
 * Shared setup for the product and basket tests. `openRestaurant` clears the cart and runs the
 * splash. It builds the home from the intent the splash queued, selects the first city and area
 * 101 through AddressHandler, stops home and opens the vendor. `openProducts` opens the first
 * category and lays the product list out so `row` can find laid-out rows. `cart` turns the basket
 * into a compact string for equality checks.
 */
package wl.mx.chilis.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.checkout.CartChoice;
import wl.mx.chilis.android.data.models.checkout.CartOption;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.restaurant.RestaurantProductsFragment;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.NavigationUtils;

/** Steps shared by the product and basket jobs: launch, pick Polanco (area 101), open vendor 1. */
abstract class RestaurantSteps extends AppTestBase {

	/** Launches the app, selects Ciudad de México / Polanco and opens the restaurant as the list does. */
	static RestaurantActivity openRestaurant(int vendorId) throws Exception {
		// Resets the cart singleton so a basket left by an earlier test does not carry over.
		ShoppingCart.clearInstance(); // as the last restaurant's finish() leaves it
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// peek leaves the intent queued so the next line can take it and build the home from it.
		waitFor("home", () -> shadowOf(splash.get().getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(splash.get().getApplication()).getNextStartedActivity();
		splash.pause().stop().destroy();
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class, started).setup();
		Activity home = homeController.get();
		AddressHandler h = AddressHandler.getInstance();
		// Waits until getCities(true) returns a list; later reads use getCities(false).
		waitFor("cities", () -> h.getCities(true) != null);
		// The first city in the list is selected.
		h.setSelectedCity(h.getCities(false).get(0), true);
		waitFor("areas", () -> h.getAreas(false) != null && !h.getAreas(false).isEmpty());
		// Selects area 101 when the list has it; if it is missing, no area is selected here.
		for (Area a : h.getAreas(false)) {
			if (a.getId() == 101) {
				h.setSelectedSubArea(a, true);
			}
		}
		homeController.pause().stop(); // as when the restaurant opens on top
		Vendor v = new Vendor();
		v.setId(vendorId);
		Intent i = NavigationUtils.goToRestaurantActivity(home);
		i.putExtras(RestaurantActivity.getBundle(v));
		RestaurantActivity ra = Robolectric.buildActivity(RestaurantActivity.class, i).setup().get();
		// Returns once the restaurant has put a fragment in its content frame.
		waitFor("menus", () -> content(ra) != null);
		return ra;
	}

	static Fragment content(RestaurantActivity ra) {
		return ra.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	/** Opens the first category (Hamburguesas) and lays out its product list. */
	static ListView openProducts(RestaurantActivity ra) {
		ListView categories = content(ra).getView().findViewById(android.R.id.list);
		// Passing the header count as the position skips header rows and clicks the first real
		// category.
		categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
		waitFor("products", () -> content(ra) instanceof RestaurantProductsFragment);
		ListView list = content(ra).getView().findViewById(android.R.id.list);
		// Measuring and laying out at 480x4000 makes the ListView create child views for the rows
		// that fit, which `row` needs.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** The list row showing the title. */
	static View row(ListView list, String title) {
		// Only searches the laid-out children, so a row beyond the layout height is reported as
		// missing.
		for (int k = 0; k < list.getChildCount(); k++) {
			if (texts(list.getChildAt(k)).contains(title)) {
				return list.getChildAt(k);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The cart as "variationId x quantity [+optionId...]" lines. */
	static String cart() {
		StringBuilder b = new StringBuilder();
		for (LocalShoppingCartProduct p : ShoppingCart.getInstance().getShoppingCartProducts()) {
			b.append(p.getProductVariation().getId()).append('x').append(p.getQuantity());
			for (CartChoice c : p.getChoices()) {
				for (CartOption o : c.getCartOptions()) {
					b.append('+').append(o.getId());
				}
			}
			b.append(';');
		}
		return b.toString();
	}
}
