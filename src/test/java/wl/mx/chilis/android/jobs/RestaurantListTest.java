/*
 * Tests the home screen's restaurant list for a chosen city and area against the seeded server.
 * listIn replays the splash and location choice before it builds HomeActivity. rows flattens each
 * row's texts, joined by "|", so checks can match a prefix. openedVendor takes the next started
 * intent and reads the Vendor id from its "v" extra. The tests cover the open and closed sections,
 * opening a single result by itself, search with its analytics event, suggestion form checks with
 * the mail it sends, and clearing cuisine filters.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.NavigationUtils;
import wl.mx.chilis.android.utils.VendorFilterHandler;

/** The restaurant list of the chosen area, search by name, suggest a restaurant, clear filters. */
public class RestaurantListTest extends AppTestBase {

	/** Launches the app, picks city and area as the location page does, then opens home on the list ("s"="s") with the extras. */
	private static HomeActivity listIn(int cityId, int areaId, Intent extras) throws Exception {
		SplashScreenActivity.sVendorList = null; // a fresh process holds no list from an earlier test
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Splash starts its next activity only when it is done, so waiting here lets its loading
		// finish before the location is picked.
		waitFor("splash done", () -> shadowOf(splash.getApplication()).getNextStartedActivity() != null);
		AddressHandler h = AddressHandler.getInstance();
		// Cities must be loaded before one can be selected. Areas load for the selected city, so
		// they need a wait for a non-empty list before the area id can be set.
		waitFor("cities", () -> h.getCities(false) != null);
		h.updateSelectedCityWithId(cityId, null);
		waitFor("areas", () -> h.getAreas(false) != null && !h.getAreas(false).isEmpty());
		h.updateSelectedSubAreaWithId(areaId);
		// putExtras copies the caller's extras onto the intent, e.g. the "f" filter list used by
		// clearFiltersShowsAllAgain.
		Intent intent = NavigationUtils.goToHomeActivity(splash).putExtra("s", "s").putExtras(extras);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	private static ListView list(HomeActivity home) {
		waitFor("the list", () -> home.findViewById(android.R.id.list) != null);
		return (ListView) home.findViewById(android.R.id.list);
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row each time. A section header gives
			// a single text such as "Open restaurants (2)", and a vendor row gives "Parrilla
			// Condesa|…".
			out.add(String.join("|", texts(lv.getAdapter().getView(i, null, lv))));
		}
		return out;
	}

	/** The vendor the app started RestaurantActivity on. */
	private static int openedVendor(HomeActivity home) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// read only once.
		Intent next = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), next.getComponent().getClassName());
		// The Vendor parcelable can only be read from the extras with the app's class loader set.
		next.setExtrasClassLoader(Vendor.class.getClassLoader());
		return ((Vendor) next.getParcelableExtra("v")).getId();
	}

	@Test
	public void listShowsOpenAndClosedVendorsWithMetadataAndTapOpensOne() throws Exception {
		JsonArray seeded = sServer.seed().getAsJsonArray("vendors"); // the closed vendor 3 comes first from the server
		// Swapping entries 0 and 2 checks that the app groups open vendors first, whatever order
		// the server sends.
		JsonElement first = seeded.get(0);
		seeded.set(0, seeded.get(2));
		seeded.set(2, first);
		HomeActivity home = listIn(1, 101, new Intent());
		ListView lv = list(home);
		// The count of 6 is one open header, two open vendors, one closed header, one closed
		// vendor, and the suggestion form in row 5.
		waitFor("vendors", () -> lv.getAdapter().getCount() == 6);
		List<String> rows = rows(lv);
		assertEquals("Open restaurants (2)", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("Parrilla Condesa|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Parrilla Polanco|"));
		assertEquals("Closed restaurants (1)", rows.get(3));
		assertTrue(rows.get(4), rows.get(4).startsWith("Parrilla Reforma|"));
		// Rows 0 and 3 are headers, so item 1 is the first open Vendor.
		Vendor condesa = (Vendor) lv.getAdapter().getItem(1);
		assertTrue(condesa.isHasDiscount() && condesa.isPickUpEnabled());
		assertEquals("Lun-Dom 00:00-23:59", condesa.getMetaData().getSchedule());
		// Condesa has a discount and shows the deals image. Polanco's row hides the image.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.dealsImageView).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.dealsImageView).getVisibility());
		// Tapping Condesa's row opens vendor id 2.
		shadowOf(lv).performItemClick(1);
		assertEquals(2, openedVendor(home));
	}

	@Test
	public void singleResultOpensByItself() throws Exception {
		HomeActivity home = listIn(2, 201, new Intent());
		// Area 201 of city 2 has one vendor, which the app opens without a tap. peek leaves the
		// intent in place so openedVendor can still take it.
		waitFor("restaurant", () -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
		assertEquals(4, openedVendor(home));
	}

	@Test
	public void searchByNameOpensFirstMatch() throws Exception {
		HomeActivity home = listIn(1, 101, new Intent());
		ListView lv = list(home);
		waitFor("vendors", () -> lv.getAdapter().getCount() == 6);
		MenuItem item = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
		MenuItemCompat.expandActionView(item);
		SearchView search = (SearchView) MenuItemCompat.getActionView(item);
		// A query without submit only fills the suggestion list, which should match Condesa alone.
		search.setQuery("conde", false);
		ListView found = (ListView) home.findViewById(R.id.searchList);
		waitFor("suggestions", () -> found.getAdapter().getCount() == 1);
		// Five seconds of main-looper time let delayed tasks run, so the search event is in the
		// data layer before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		List<String> tokens = new ArrayList<>();
		for (Map<String, Object> m : TagManager.getInstance(home).getDataLayer().getPushed()) {
			if ("search".equals(m.get("event"))) {
				tokens.add((String) m.get("event_token"));
			}
		}
		assertTrue(tokens.toString(), tokens.contains("4p1597"));
		// Submitting the same query opens the first match, Condesa, with id 2.
		search.setQuery("conde", true);
		assertEquals(2, openedVendor(home));
	}

	@Test
	public void suggestSendsMailAndNeedsNameAndStreet() throws Exception {
		HomeActivity home = listIn(1, 101, new Intent());
		ListView lv = list(home);
		waitFor("vendors", () -> lv.getAdapter().getCount() == 6);
		// Position 5 is the last row, the suggest-a-restaurant form.
		View form = lv.getAdapter().getView(5, null, lv);
		EditText name = (EditText) form.findViewById(R.id.restaurantName);
		EditText street = (EditText) form.findViewById(R.id.restaurantStreet);
		String missing = home.getString(R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING);
		street.setText("Av. Juárez 10");
		// The first submit lacks a name and the second lacks a street. Both must show the
		// required-data toast, and reset clears it in between so the second check cannot pass on
		// the first toast.
		form.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		name.setText("Tacos Don Juan");
		street.setText("");
		form.findViewById(R.id.buttonSubmit).performClick();
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
		// A failed submit must not start any activity.
		assertEquals(null, shadowOf(home.getApplication()).peekNextStartedActivity());
		street.setText("Av. Juárez 10");
		((EditText) form.findViewById(R.id.restaurantPhone)).setText("5511112222");
		form.findViewById(R.id.buttonSubmit).performClick();
		Intent mail = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + home.getString(R.string.NEXTGEN_SUGGEST_EMAIL), mail.getDataString());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The mail body must carry the name, the street and the phone, with the phone in
		// parentheses.
		assertTrue(body, body.contains("Tacos Don Juan") && body.contains("Av. Juárez 10") && body.contains("(5511112222)"));
	}

	@Test
	public void clearFiltersShowsAllAgain() throws Exception {
		ArrayList<String> filters = new ArrayList<>();
		filters.add("tex-mex");
		// The "tex-mex" cuisine reaches the list through the "f" extra.
		HomeActivity home = listIn(1, 101, new Intent().putStringArrayListExtra("f", filters));
		ListView lv = list(home);
		// With the filter there are 4 rows: row 0 holds the filter bar that names Tex-Mex, and
		// Condesa falls to row 2.
		waitFor("filtered vendors", () -> lv.getAdapter().getCount() == 4);
		List<String> rows = rows(lv);
		assertTrue(rows.get(0), rows.get(0).contains("Tex-Mex"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Parrilla Condesa|"));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.deleteFiltersButton).performClick();
		waitFor("all vendors", () -> lv.getAdapter().getCount() == 6);
		// Clearing must empty the handler's cuisines as well as bring back all 6 rows with the
		// open header first.
		assertTrue(VendorFilterHandler.getInstance().getCurrentCuisines().isEmpty());
		assertEquals("Open restaurants (2)", rows(lv).get(0));
	}
}
