/*
 * Checks the deals screen for a chosen area, using the seeded server data. Before launch, the test
 * edits the first seeded deal so that it points at one menu category. Tapping that deal opens its
 * vendor's restaurant on that category. Tapping the other deal instead leaves Home showing a
 * restaurant list cut down to the vendors that have a deal.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.restaurant.RestaurantsListFragment;
import wl.mx.chilis.android.fragments.user.DealsFragment;

/** The drawer's deals for the chosen area, a vendor deal opening its restaurant, the deal for every vendor. */
public class DealsTest extends HomeJobsBase {

	@Test
	public void dealsOfTheAreaOpenTheirRestaurantOrFilterTheList() throws Exception {
		// The vendor deal points at a menu category (vendor 2's "Postres").
		JsonObject deal = sServer.seed().getAsJsonArray("deals").get(0).getAsJsonObject();
		deal.addProperty("condition_type", "menucategory");
		deal.addProperty("condition_object", 212);
		HomeActivity home = startApp();
		pickArea(home, 101);
		DealsFragment deals = (DealsFragment) tapDrawer(home, HomeActivity.DEALS_ITEM);
		ListView list = (ListView) deals.getView().findViewById(R.id.listViewDeals);
		// The list fills after the server answers, so the count is polled rather than read at
		// once; the two rows are the edited vendor deal and a second deal.
		waitFor("deals", () -> list.getAdapter().getCount() == 2);
		assertTrue(screen(home).toString(), screen(home).contains("Envío gratis en Chili's"));

		// Row 0 is the edited deal: the started intent carries the vendor under "v" and the
		// condition object under "k", which would read 0 if absent.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(2, ((Vendor) open.getParcelableExtra("v")).getId());
		assertEquals(212, open.getIntExtra("k", 0));
		// The restaurant is built from that exact intent, so what it shows proves "k" selects the
		// category and hides other dishes.
		RestaurantActivity restaurant = Robolectric.buildActivity(RestaurantActivity.class, open).setup().get();
		waitFor("the deal's category", () -> screen(restaurant).contains("Molten Chocolate Cake"));
		assertFalse(screen(restaurant).contains("Fajitas de pollo"));

		// Row 1 does not start an activity; it swaps Home's content frame to the restaurant list.
		list.performItemClick(null, 1, 1);
		waitFor("the restaurant list", () -> home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof RestaurantsListFragment);
		waitFor("the vendors with a deal", () -> screen(home).contains("Parrilla Condesa"));
		assertFalse(screen(home).contains("Parrilla Polanco"));
	}
}
