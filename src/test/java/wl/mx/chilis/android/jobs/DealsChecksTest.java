package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.utils.TranslationUtils;

/** Deals with no area chosen (then one chosen), after an area change, and an area without deals. */
public class DealsChecksTest extends HomeJobsBase {

	@Test
	public void noAreaThenTheAreasDealsThenNone() throws Exception {
		HomeActivity home = startApp();
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		assertTrue(screen(home).contains(say(home, R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED)));

		// An area chosen afterwards: the same deals screen lists its deals.
		home.onBackPressed();
		pickArea(home, 101);
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		waitFor("the area's deals", () -> screen(home).contains("10% en Parrilla Condesa"));
		assertFalse(screen(home).contains(say(home, R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED)));

		// Another area, served by another vendor, with that vendor's deal only.
		JsonArray deals = sServer.seed().getAsJsonArray("deals");
		deals.remove(1);
		deals.get(0).getAsJsonObject().addProperty("vendor_id", 4);
		home.onBackPressed();
		pickArea(home, 201);
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		waitFor("the new area's deal", () -> screen(home).contains("10% en Parrilla Condesa"));

		// Back in the first area, where that vendor doesn't deliver: none.
		home.onBackPressed();
		pickArea(home, 101);
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		waitFor("no deals", () -> screen(home).contains(say(home, R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA)));
	}

	private static String say(HomeActivity home, int id) {
		return TranslationUtils.getInstance().loadString(home, null, null, id);
	}
}
