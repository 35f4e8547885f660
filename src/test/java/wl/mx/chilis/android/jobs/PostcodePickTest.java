/*
 * Runs the postcode setup of the Address screen. Choosing a city moves the picker to a
 * PostcodePickerFragment with a numeric field. Typing at least two characters lists the areas
 * whose postcodes match. Typing fewer empties the list.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.fragments.pickers.area.PostcodePickerFragment;

/** With postcodes, the area page finds the city's areas by the typed postcode (numbers only); under two characters clears the list. */
public class PostcodePickTest extends AddressScreenBase {

	@Test
	public void postcodeFindsAreas() throws Exception {
		location("area", "postcode", false, true, false);
		AddressSearchFragment search = home();
		click(search, R.id.cityButton);
		CountryDataPickerFragment picker = picker(search);
		pick(list(picker, "Ciudad de México", "Guadalajara"), "Ciudad de México");
		waitFor("postcode page", () -> page(picker) instanceof PostcodePickerFragment);
		EditText field = (EditText) page(picker).getView().findViewById(R.id.searchEditText);
		// The field accepts only digits.
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.setText("06");
		list(picker, "Condesa", "Roma Norte");
		// Going from "06" down to "0" drops under two characters and clears the earlier matches.
		field.setText("0");
		list(picker);
	}
}
