/*
 * Covers reordering for a logged-in customer. The test first marks one product of the seed data
 * unavailable, then starts home, picks area 101 and logs in through the account drawer form. From
 * the reorder drawer item it taps the past order, builds the RestaurantActivity from the intent
 * that tap queues and checks the basket it fills. It also checks that the unavailable dish is
 * shown struck through. Last, a new intent on the running home with "s"="k" and "o"=900 must start
 * an activity carrying that order as a Reorder3.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.data.models.Reorder3;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** A logged-in customer's past orders; tapping one fills the basket, a product no longer available is struck through; the deep link reorders. */
public class ReorderTest extends HomeJobsBase {

	@Test
	public void pastOrderRefillsTheBasket() throws Exception {
		// Limonada (in the seed order mx900-seed) is no longer available.
		JsonObject vendor = sServer.seed().getAsJsonArray("vendors").get(0).getAsJsonObject();
		// Walks the seed JSON to the first vendor, first menu, second category and first product,
		// and sets is_available to false. This must happen before startHome so the app reads the
		// changed seed.
		vendor.getAsJsonArray("menus").get(0).getAsJsonObject().getAsJsonArray("menu_categories").get(1).getAsJsonObject()
				.getAsJsonArray("products").get(0).getAsJsonObject().addProperty("is_available", false);
		ActivityController<HomeActivity> c = startHome();
		HomeActivity home = c.get();
		pickArea(home, 101);
		tapDrawer(home, HomeActivity.ACCOUNT_ITEM);
		((EditText) home.findViewById(R.id.editTextEmail)).setText("ana@example.com");
		((EditText) home.findViewById(R.id.editTextPassword)).setText("secreto1");
		home.findViewById(R.id.buttonLoginAccount).performClick();
		// Polls ConfigurationStore until the login requests finish.
		waitFor("login", ConfigurationStore::isUserLoggedIn);

		tapDrawer(home, HomeActivity.REORDER_ITEM);
		// screen() is called here only for its layout side effect; its text result is ignored.
		screen(home); // lays out the pager, which makes its pages
		waitFor("the past order", () -> screen(home).contains("Parrilla Polanco"));
		assertTrue(screen(home).containsAll(Arrays.asList("2 x Oldtimer", "1 x Limonada")));
		GridView dishes = null; // the pager's page (onStart's early instantiateItem also leaves an unshown copy)
		for (Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getChildFragmentManager().getFragments()) {
			GridView grid = (GridView) page.getView().findViewById(R.id.gridViewReorder);
			// Keeps the first page whose grid holds exactly one entry; pages whose grids have
			// another count are passed over.
			dishes = dishes == null && grid.getAdapter().getCount() == 1 ? grid : dishes;
		}
		// Clicks position 0 with a null view, which is enough to fire the grid's item click
		// listener.
		dishes.performItemClick(null, 0, 0);
		// Takes the RestaurantActivity intent the tap queued, removing it from the queue.
		Intent open = shadowOf(home).getNextStartedActivity();
		RestaurantActivity restaurant = Robolectric.buildActivity(RestaurantActivity.class, open).setup().get();
		// Waits for both the cart singleton and the product title view, because the basket is
		// filled asynchronously.
		waitFor("the basket", () -> ShoppingCart.getInstance() != null && restaurant.findViewById(R.id.productTitle) != null);
		// The order listed two dishes but the basket has one line, because the unavailable
		// Limonada is not added.
		assertEquals(1, ShoppingCart.getInstance().getShoppingCartProducts().size());
		LocalShoppingCartProduct line = ShoppingCart.getInstance().getShoppingCartProducts().get(0);
		// The quantity 2 comes from the order's "2 x Oldtimer".
		assertEquals(2, line.getQuantity());
		assertTrue(screen(restaurant).containsAll(Arrays.asList("Oldtimer (Sencilla)", "Medio, Tocino")));
		ArrayList<View> gone = new ArrayList<>();
		restaurant.getWindow().getDecorView().findViewsWithText(gone, "Limonada (Chica)", View.FIND_VIEWS_WITH_TEXT);
		// Masks the paint flags with STRIKE_THRU_TEXT_FLAG. Any non-zero result means the first
		// view showing "Limonada (Chica)" is drawn struck through.
		assertTrue((((TextView) gone.get(0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		// The deep link "s"="k" opens reorder ("k" is a menu category only for RestaurantActivity); "o" reorders that order at once.
		c.newIntent(new Intent().putExtra("s", "k").putExtra("o", 900));
		// peek leaves the intent queued, so the next line can still take it.
		waitFor("the reorder", () -> shadowOf(home).peekNextStartedActivity() != null);
		// The order id travels as the "reorder_stuff" parcelable, and the test expects it to match
		// the "o" extra of 900.
		assertEquals(900, ((Reorder3) shadowOf(home).getNextStartedActivity().getParcelableExtra("reorder_stuff")).getId());
	}
}
