/*
 * Opens restaurants the way the restaurant list does and walks their screens. `open` runs the
 * splash, builds the restaurant intent with vendor, area 101 and any extra, and keeps the
 * controller in `sController` so a test can recreate the activity. `tap` clicks list rows by their
 * text, and `find` searches the view tree for a widget class. The tests cover the menus to
 * categories to products path and in-restaurant search. They also cover a category link with
 * recreation and leaving with a basket, an empty menu list, and a vendor that fails to load.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.ProductDetailsActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.restaurant.RestaurantDetailsFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantMenuCategoriesFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantMenusFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantProductsFragment;
import wl.mx.chilis.android.utils.NavigationUtils;

/** Opening a restaurant from the list and walking its menus, categories and products. */
public class RestaurantMenusTest extends AppTestBase {

	/**
	 * Holds the controller of the most recent `open`; each call replaces it, so recreate() always
	 * applies to the newest restaurant.
	 */
	static ActivityController<RestaurantActivity> sController;

	/** Runs the splash, then opens the vendor with the intent RestaurantsListFragment.goToRestaurant builds. */
	static RestaurantActivity open(int vendorId, Bundle extra) throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Takes and discards whatever the splash starts; only the app state the splash sets up is
		// needed.
		nextActivity(splash, Activity.class);
		Vendor v = new Vendor();
		v.setId(vendorId);
		Area a = new Area();
		a.setId(101);
		// Starts from the intent the navigation helper builds, then adds the vendor bundle to it.
		Intent intent = NavigationUtils.goToRestaurantActivity(splash);
		Bundle b = RestaurantActivity.getBundle(v);
		// The area goes under key "a" next to the vendor bundle.
		b.putParcelable("a", a);
		// `extra` is merged last, so its keys override same-named keys from getBundle.
		b.putAll(extra);
		intent.putExtras(b);
		sController = Robolectric.buildActivity(RestaurantActivity.class, intent).setup();
		RestaurantActivity r = sController.get();
		// Returns once the activity is finishing, as for a vendor that fails, or once a content
		// fragment is present.
		waitFor("vendor", () -> r.isFinishing() || content(r) != null);
		return r;
	}

	static Fragment content(RestaurantActivity r) {
		return r.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
	}

	static List<String> screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Taps the first row of the list that shows the text. */
	static void tap(ListView list, String text) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (texts(ad.getView(i, null, list)).contains(text)) {
				list.performItemClick(null, i, ad.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/**
	 * Depth-first search in pre-order that returns the first view of the type, including `v`
	 * itself, or null if none is found.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof check in the loop condition makes non-group views run zero iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static ListView list(RestaurantActivity r) {
		return (ListView) content(r).getView().findViewById(android.R.id.list);
	}

	@Test
	public void walkMenusCategoriesProductsAndSearch() throws Exception {
		// Vendor 2 opens on its menus list.
		RestaurantActivity r = open(2, new Bundle());
		assertTrue(content(r) instanceof RestaurantMenusFragment);
		// the header shows the vendor's rating and review count
		assertTrue(screen(r).toString(), screen(r).containsAll(Arrays.asList("10% en Parrilla Condesa", "Comida", "Bebidas", "1 reviews")));
		tap(list(r), "Comida");
		assertTrue(content(r) instanceof RestaurantMenuCategoriesFragment);
		tap(list(r), "Fajitas");
		assertTrue(content(r) instanceof RestaurantProductsFragment);
		assertTrue(screen(r).toString(), screen(r).containsAll(Arrays.asList("Fajitas de pollo", "$ 219")));
		// the in-restaurant search lists what the screen shows; a hit opens the product
		r.findViewById(R.id.action_search).performClick();
		SearchView sv = find(r.getWindow().getDecorView(), SearchView.class);
		// Sets the query without submitting; idling runs the filtering that fills searchList.
		sv.setQuery("fajitas", false);
		shadowOf(Looper.getMainLooper()).idle();
		tap((ListView) r.findViewById(R.id.searchList), "Fajitas de pollo");
		Intent details = shadowOf(r).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void categoryLinkOneMenuAndLeavingWithBasket() throws Exception {
		// The "k" extra holds category id 112.
		Bundle link = new Bundle();
		link.putInt("k", 112);
		RestaurantActivity r = open(1, link);
		// "k" names a menu category: its products open at once, over the categories of the only open menu
		assertTrue(content(r) instanceof RestaurantProductsFragment);
		assertTrue(screen(r).toString(), screen(r).contains("Limonada"));
		// recreation keeps the screen and the restaurant's actions (saved "display_menu_options")
		r = sController.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(r) instanceof RestaurantProductsFragment);
		assertEquals(View.VISIBLE, r.findViewById(R.id.action_info).getVisibility());
		ListView products = list(r);
		// Taps rightView on each row showing "Limonada", so the basket is not empty when the
		// restaurant is left.
		for (int i = 0; i < products.getAdapter().getCount(); i++) {
			View row = products.getAdapter().getView(i, null, products);
			if (texts(row).contains("Limonada")) {
				row.findViewById(R.id.rightView).performClick();
			}
		}
		// The first back goes from products to categories.
		r.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(r) instanceof RestaurantMenuCategoriesFragment);
		assertTrue(screen(r).toString(), screen(r).containsAll(Arrays.asList("Hamburguesas", "Bebidas")));
		// The second back opens a prompt about the basket instead of leaving. The activity
		// finishes only after the positive button is clicked.
		r.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(r.getString(R.string.NEXTGEN_CHANGE_RESTAURANT_CART), shadowOf(d).getMessage().toString());
		assertTrue(!r.isFinishing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
	}

	@Test
	public void noOpenMenuShowsInfoAndFailedVendorCloses() throws Exception {
		// Empties the menus array of vendor 4 in the seed before opening it.
		for (JsonElement v : sServer.seed().getAsJsonArray("vendors")) {
			if (v.getAsJsonObject().get("id").getAsInt() == 4) {
				v.getAsJsonObject().add("menus", new JsonArray());
			}
		}
		RestaurantActivity r = open(4, new Bundle());
		// With no menus, a toast reports none available and the details screen is shown.
		assertEquals(r.getString(R.string.NEXTGEN_NO_MENUS_AVAILABLE), ShadowToast.getTextOfLatestToast());
		assertTrue(content(r) instanceof RestaurantDetailsFragment);
		// Vendor 99 does not load, so the activity finishes instead of showing content.
		assertTrue(open(99, new Bundle()).isFinishing());
	}
}
