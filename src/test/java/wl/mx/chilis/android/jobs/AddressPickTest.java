package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.fragments.restaurant.RestaurantsListFragment;

/** With the seed's "area" configuration with cities: the city picker, then the city's areas; the last choice shows the area's restaurants. */
public class AddressPickTest extends AddressScreenBase {

	@Test
	public void cityThenAreaListsTheAreasRestaurants() throws Exception {
		AddressSearchFragment search = home();
		click(search, R.id.cityButton);
		CountryDataPickerFragment picker = picker(search);
		// Each call waits for the page to list exactly these rows, in order, before picking.
		pick(list(picker, "Ciudad de México", "Guadalajara"), "Ciudad de México");
		pick(list(picker, "Condesa", "Polanco", "Roma Norte"), "Condesa");
		// Waits for a restaurant's own minimum to show, so the list is filled before it is read.
		waitFor("restaurants", () -> current(search.getActivity()) instanceof RestaurantsListFragment
				&& texts(current(search.getActivity()).getView()).contains("Min. order $ 100"));
		List<String> shown = texts(current(search.getActivity()).getView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Parrilla Polanco", "Parrilla Condesa", "2 reviews", "Min. order $ 150")));
		assertTrue(shown.toString(), !shown.contains("Parrilla Providencia"));
		// The area page is given the city's name, which its display event reports (JOBS §C 14).
		boolean named = false;
		for (Map<String, Object> e : TagManager.getInstance(search.getActivity()).getDataLayer().getPushed()) {
			// Any one matching event is enough; the order of events doesn't matter.
			named |= "pickersAreaListDisplay".equals(e.get("event")) && "Ciudad de México".equals(e.get("cityName"));
		}
		assertTrue(named);
	}
}
