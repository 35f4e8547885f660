/*
 * Runs the polygon setup of the Address screen. Choosing a city makes the picker list that city's
 * areas as "area, city". The address button is refused until an area is chosen. Choosing an area
 * moves the picker to a PolygonPickerFragment, whose search field lists matches only from two
 * typed characters. Picking a match stores an address area carrying that match's latitude and
 * longitude.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.PolygonPickerFragment;

/** With polygons: city, area, then the address search. */
public class PolygonPickTest extends AddressScreenBase {

	/** An address before an area is refused; the search lists matches from two characters and clears under two; the details give the point. */
	@Test
	public void addressSearch() throws Exception {
		location("polygon", "polygon", false, true, true);
		AddressSearchFragment search = home();
		click(search, R.id.cityButton);
		CountryDataPickerFragment picker = picker(search);
		pick(list(picker, "Ciudad de México", "Guadalajara"), "Ciudad de México");
		// Right after the city pick, the picker lists the city's areas with the city appended to
		// each name.
		list(picker, "Condesa, Ciudad de México", "Polanco, Ciudad de México", "Roma Norte, Ciudad de México");
		picker.dismiss();
		waitFor("dismissed", () -> true);
		click(search, R.id.addressButton);
		assertToast(R.string.NEXTGEN_SELECT_AREA_FIRST);
		click(search, R.id.areaButton);
		CountryDataPickerFragment picker2 = picker(search);
		pick(list(picker2, "Condesa, Ciudad de México", "Polanco, Ciudad de México", "Roma Norte, Ciudad de México"), "Polanco, Ciudad de México");
		// Choosing an area swaps the picker's page to the polygon address search.
		waitFor("address page", () -> page(picker2) instanceof PolygonPickerFragment);
		EditText field = (EditText) page(picker2).getView().findViewById(R.id.searchEditText);
		field.setText("Po");
		list(picker2, "Polanco, Ciudad de México");
		// One character is under the two-character minimum, so the list empties; it is not
		// filtered further.
		field.setText("P");
		list(picker2);
		field.setText("Pol");
		pick(list(picker2, "Polanco, Ciudad de México"), "Polanco, Ciudad de México");
		// The address area is filled in asynchronously after the pick, so the test waits before
		// reading its coordinates.
		waitFor("address", () -> search.getAddressHandler().getLocalData().getAddressArea() != null);
		Area address = search.getAddressHandler().getLocalData().getAddressArea();
		assertEquals(19.4333, address.getLatitudeAsPrimitive(), 1e-6);
		assertEquals(-99.19, address.getLongitudeAsPrimitive(), 1e-6);
	}
}
