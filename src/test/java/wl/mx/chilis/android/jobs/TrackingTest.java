/*
 * Checks that app tracking reaches three sinks: the Google Tag Manager data layer, Adjust events
 * and the SDK posts recorded by sServer. The first test sends the install referrer broadcast. It
 * waits for both Adjust and an UpdateUserPreferencesWebservice post to carry that referrer. The
 * second test opens a restaurant, adds two units of a product and finishes an order, then checks
 * what each sink received. Sizes taken before those actions mark where the new data-layer pushes
 * and Adjust events begin, so events from the launch are not counted.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.analytics.TrackingMaster;
import wl.mx.chilis.android.data.models.checkout.LocalShoppingCartProduct;
import wl.mx.chilis.android.data.models.checkout.ShoppingCart;
import wl.mx.chilis.android.data.models.vendors.Menu;
import wl.mx.chilis.android.data.models.vendors.MenuCategory;
import wl.mx.chilis.android.data.models.vendors.Product;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;

/** The install referrer, and tracking of a screen, an add to basket and an order. */
public class TrackingTest extends AppTestBase {

	/**
	 * Scans every recorded SDK post for one whose id equals the given id and whose body contains
	 * the text. A post without a body is skipped by the has check before getAsString is called.
	 * Each post is expected to carry an id.
	 */
	private static boolean sdkPost(String id, String text) {
		for (JsonObject p : sServer.getSdkPosts()) {
			if (p.get("id").getAsString().equals(id) && p.has("body") && p.get("body").getAsString().contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void installReferrerReachesAdjustAndSdk() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(ctx.getPackageName())
				.putExtra("referrer", "utm_source=tienda&utm_campaign=lanzamiento"));
		// Both results arrive after the broadcast is handled, so each is polled. The SDK check
		// looks only for the utm_source part inside the post body.
		waitFor("adjust referrer", () -> "utm_source=tienda&utm_campaign=lanzamiento".equals(Adjust.getReferrer()));
		waitFor("sdk referrer", () -> sdkPost("UpdateUserPreferencesWebservice", "utm_source=tienda"));
	}

	@Test
	public void screenBasketAndOrderReachGtmAdjustAndSdk() throws Exception {
		// The test reads this same list again at the end and expects later pushes to show up in
		// it.
		List<Map<String, Object>> layer = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().getPushed();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor("home", () -> shadowOf(splash.getApplication()).getNextStartedActivity() != null);
		// Setting a point makes the app resolve and store an area. That stored area goes into the
		// restaurant intent below as extra "a".
		AddressHandler.getInstance().setGoogleAddress(19.4333, -99.19);
		waitFor("saved area", () -> ConfigurationStore.getConfiguration().getSelectedArea() != null);
		// Marks are taken only after launch and area setup, so the sublists below hold just the
		// screen, cart and order events.
		int layerStart = layer.size(), adjustStart = Adjust.getEvents().size();

		// Only the id is set, and the activity loads the rest of the vendor. That is why the next
		// step waits for its menus.
		Vendor condesa = new Vendor();
		condesa.setId(2);
		Intent open = NavigationUtils.goToRestaurantActivity(splash).putExtras(RestaurantActivity.getBundle(condesa))
				.putExtra("a", ConfigurationStore.getConfiguration().getSelectedArea());
		RestaurantActivity r = Robolectric.buildActivity(RestaurantActivity.class, open).setup().get();
		waitFor("vendor", () -> r.getCurrentVendor() != null && r.getCurrentVendor().getMenus() != null);
		Menu menu = r.getCurrentVendor().getMenus().get(0);
		MenuCategory category = menu.getMenuCategories().get(0);
		r.showMenuCategories(menu, false);
		r.showCategoryProducts(menu.getId(), category, false);
		Product fajitas = category.getProducts().get(0);
		// Two units of the first variation of the first product. The checks below expect one
		// data-layer push with quantity 2 and one Adjust event per unit.
		ShoppingCart.getInstance().addToCart(new LocalShoppingCartProduct(fajitas, fajitas.getProductVariations().get(0), null, 2));
		ShoppingCart.getInstance().setSelectedPayment(r.getCurrentVendor().getPaymentTypes().get(0));
		TrackingMaster.trackOrderFinished(ShoppingCart.getInstance(), "mx100", 463, 1, true, 0, 25);
		// The 463 given here must come out as Adjust revenue 46300.0, a factor of 100.
		TrackingMaster.trackAdxSale(ShoppingCart.getInstance(), "mx100", 463, 463, true);

		List<String> events = new ArrayList<>();
		for (Map<String, Object> m : layer.subList(layerStart, layer.size())) {
			events.add(m.get("event") + (m.containsKey("dishId") ? " " + m.get("dishId") + "x" + m.get("quantity") + "@" + m.get("price") : "")
					+ (m.containsKey("transactionId") ? " " + m.get("transactionId") : ""));
		}
		// The full list is the failure message, so a missing event shows what did arrive instead.
		assertTrue(events.toString(), events.contains("openScreen"));
		assertTrue(events.toString(), events.contains("addItemToCart 2006x2@219.0"));
		assertTrue(events.toString(), events.contains("transaction mx100"));
		int unitEvents = 0;
		Double sale = null;
		// Counts events for dish 2006 at the unit price 219.0. It also keeps the revenue of the
		// event tagged with transaction mx100; if several match, the last one wins.
		for (Adjust.Event e : Adjust.getEvents().subList(adjustStart, Adjust.getEvents().size())) {
			if ("2006".equals(e.parameters.get("dish_id")) && "219.0".equals(e.parameters.get("price"))) {
				unitEvents++;
			}
			if ("mx100".equals(e.parameters.get("transaction_id"))) {
				sale = e.revenue;
			}
		}
		assertEquals("one cart event a unit, at the unit price", 2, unitEvents);
		assertEquals(46300.0, sale, 0.001);
		// The SDK posts are sent later, so all four are polled together. They are the event post
		// with the vendor name and the preference posts for order status initiated, order status
		// done, and an order count of 1.
		waitFor("sdk posts", () -> sdkPost("EventWebservice", "vendor_name=Parrilla Condesa")
				&& sdkPost("UpdateUserPreferencesWebservice", "\"OrderStatus\">initiated")
				&& sdkPost("UpdateUserPreferencesWebservice", "\"OrderStatus\">done")
				&& sdkPost("UpdateUserPreferencesWebservice", "\"Orders\">1"));
	}
}
