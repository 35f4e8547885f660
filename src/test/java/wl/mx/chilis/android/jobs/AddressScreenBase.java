/*
 * Helpers for tests of the Address screen and its picker dialog. location() edits the shared
 * seed's configuration before the app starts. home() launches the splash and waits for Home's
 * Address screen with its cities loaded. picker, page, list, rows and pick then locate the picker
 * fragment, its current pager page, that page's ListView, read its enabled rows and click one by
 * text.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;

/** The Address screen (Home's default drawer item) and its picker dialog, as a user reaches and drives them. */
public abstract class AddressScreenBase extends AppTestBase {

	/** Sets the seed's location configuration: group type, location type, district, area and address levels. */
	static void location(String group, String type, boolean district, boolean area, boolean address) {
		// Edits the shared seed in place, so it must run before home() for the app to load these
		// values.
		JsonObject c = sServer.seed().getAsJsonObject("configuration");
		c.addProperty("location_group_type", group);
		c.addProperty("location_type", type);
		c.addProperty("location_has_subarea", district);
		c.addProperty("location_has_area", area);
		c.addProperty("location_has_address", address);
	}

	/** The app's start: the splash opens Home on its Address screen. */
	static AddressSearchFragment home() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		HomeActivity home = nextActivity(splash, HomeActivity.class);
		// Waits for the fragment and for its address handler's cities together, so the city button
		// works as soon as home() returns.
		waitFor("the cities", () -> current(home) instanceof AddressSearchFragment
				&& ((AddressSearchFragment) current(home)).getAddressHandler().getCities(false) != null);
		return (AddressSearchFragment) current(home);
	}

	static Fragment current(FragmentActivity a) {
		// The fragment in Home's content frame, or null while none is there.
		return a.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}

	static void click(AddressSearchFragment search, int id) {
		search.getView().findViewById(id).performClick();
		// The condition is already true, so nothing is awaited beyond what waitFor itself does
		// before returning.
		waitFor("click", () -> true);
	}

	static void assertToast(int res) {
		assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
	}

	static CountryDataPickerFragment picker(AddressSearchFragment search) {
		// The picker is a child fragment added under the tag "countryPicker", so the lookup waits
		// until the click has added it.
		waitFor("picker", () -> search.getChildFragmentManager().findFragmentByTag("countryPicker") != null);
		return (CountryDataPickerFragment) search.getChildFragmentManager().findFragmentByTag("countryPicker");
	}

	/** The picker's shown page. */
	static Fragment page(CountryDataPickerFragment picker) {
		ViewPager pager = (ViewPager) picker.getView().findViewById(R.id.countryDataPager);
		for (Fragment f : picker.getChildFragmentManager().getFragments()) {
			// Pages carry their pager index in the "position" argument. Null entries and pages
			// without a view are skipped, and -1 as the default never equals a current item.
			if (f != null && f.getView() != null && f.getArguments().getInt("position", -1) == pager.getCurrentItem()) {
				return f;
			}
		}
		return null;
	}

	/** Waits for the shown page to list the texts, in order. */
	static ListView list(CountryDataPickerFragment picker, String... items) {
		// A one-element array, because a lambda cannot assign a local variable.
		ListView[] l = new ListView[1];
		waitFor(Arrays.toString(items), () -> {
			// The picker view and page are looked up again on each check, since the page shown
			// changes after each pick.
			Fragment f = picker.getView() == null ? null : page(picker);
			l[0] = f == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
			// The whole sequence of enabled-row texts must equal items, in order, so an extra or
			// missing row keeps the wait going.
			return l[0] != null && rows(l[0]).equals(Arrays.asList(items));
		});
		return l[0];
	}

	static List<String> rows(ListView l) {
		List<String> out = new ArrayList<>();
		// A fresh row view is built for each position through the adapter, so rows not on screen
		// are read as well. Disabled rows are left out, and every text in a row is added.
		for (int i = 0; i < l.getCount(); i++) {
			if (l.getAdapter().isEnabled(i)) {
				out.addAll(texts(l.getAdapter().getView(i, null, l)));
			}
		}
		return out;
	}

	static void pick(ListView l, String text) {
		for (int i = 0; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// The first enabled row whose texts include the text is clicked, with the fresh view
			// built for it.
			if (l.getAdapter().isEnabled(i) && texts(v).contains(text)) {
				l.performItemClick(v, i, l.getAdapter().getItemId(i));
				waitFor("pick", () -> true);
				return;
			}
		}
		// Reached only when no enabled row matched, and it lists the rows that were there.
		fail("no " + text + " in " + rows(l));
	}

}
