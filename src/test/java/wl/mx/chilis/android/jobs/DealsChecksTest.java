package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.utils.TranslationUtils;

/** Job 28's checks: deals with no area chosen, and an area without deals. */
public class DealsChecksTest extends HomeJobsBase {

	@Test
	public void noAreaAndNoDealsInTheAreaAreSaid() throws Exception {
		sServer.seed().getAsJsonArray("deals").remove(1);
		sServer.seed().getAsJsonArray("deals").remove(0);
		HomeActivity home = startApp();
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		assertTrue(screen(home).contains(say(home, R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED)));

		home.onBackPressed();
		pickArea(home, 101);
		tapDrawer(home, HomeActivity.DEALS_ITEM);
		waitFor("no deals", () -> screen(home).contains(say(home, R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA)));
		assertFalse(screen(home).contains(say(home, R.string.NEXTGEN_ERROR_DEALS_AREA_NOT_PROVIDED)));
	}

	private static String say(HomeActivity home, int id) {
		return TranslationUtils.getInstance().loadString(home, null, null, id);
	}
}
