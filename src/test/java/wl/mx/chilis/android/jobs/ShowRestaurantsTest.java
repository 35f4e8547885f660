/*
 * Drives the address search screen through its checks in order. Tapping show restaurants with no
 * city must give the select-city toast. After Guadalajara is picked and the picker is closed with
 * no area, it must give the select-area toast. Picking Providencia then goes straight to the
 * restaurant screen, and the vendor there must have id 4.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;

/** Show restaurants refuses a missing city or area; an area with exactly one vendor opens its restaurant. */
public class ShowRestaurantsTest extends AddressScreenBase {

	@Test
	public void missingFieldsThenTheOnlyVendorOpens() throws Exception {
		AddressSearchFragment search = home();
		click(search, R.id.showRestaurantsButton);
		assertToast(R.string.NEXTGEN_SELECT_CITY_FIRST);
		click(search, R.id.cityButton);
		CountryDataPickerFragment picker = picker(search);
		pick(list(picker, "Ciudad de México", "Guadalajara"), "Guadalajara");
		// Once the city is chosen, the same picker lists that city's areas, Providencia among
		// them. Dismissing it now leaves a city set but no area.
		list(picker, "Providencia");
		picker.dismiss();
		waitFor("dismissed", () -> true);
		click(search, R.id.showRestaurantsButton);
		assertToast(R.string.NEXTGEN_SELECT_AREA_FIRST);
		click(search, R.id.areaButton);
		pick(list(picker(search), "Providencia"), "Providencia");
		RestaurantActivity restaurant = nextActivity(search.getActivity(), RestaurantActivity.class);
		// The vendor is passed in extra "v" as a Parcelable. The only vendor of Providencia opens
		// without a vendor list in between.
		assertEquals(4, ((Vendor) restaurant.getIntent().getParcelableExtra("v")).getId());
	}
}
