package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;
import wl.mx.chilis.android.fragments.pickers.area.CountryDataPickerFragment;
import wl.mx.chilis.android.utils.AddressHandler;

/** With districts, Polanco is a district holding Condesa and Roma Norte. */
public class DistrictPickTest extends AddressScreenBase {

	/** An area before a city or a district is refused; the district lists its sub-areas; a sub-area id finds its district (JOBS §C 6). */
	@Test
	public void districtsAndTheirSubAreas() throws Exception {
		location("area", "area", true, true, false);
		JsonArray areas = sServer.seed().getAsJsonArray("areas");
		JsonArray subs = new JsonArray();
		subs.add(areas.get(1));
		subs.add(areas.get(2));
		areas.get(0).getAsJsonObject().add("sub_areas", subs);

		AddressSearchFragment search = home();
		click(search, R.id.areaButton);
		assertToast(R.string.NEXTGEN_SELECT_CITY_FIRST);
		click(search, R.id.cityButton);
		CountryDataPickerFragment picker = picker(search);
		pick(list(picker, "Ciudad de México", "Guadalajara"), "Ciudad de México");
		list(picker, "Condesa", "Polanco", "Roma Norte");
		picker.dismiss();
		waitFor("dismissed", () -> true);
		click(search, R.id.areaButton);
		assertToast(R.string.NEXTGEN_SELECT_DISTRICT_FIRST);
		click(search, R.id.districtButton);
		picker = picker(search);
		pick(list(picker, "Condesa", "Polanco", "Roma Norte"), "Polanco");
		list(picker, "Condesa", "Roma Norte");

		AddressHandler handler = search.getAddressHandler();
		handler.updateSelectedMainAreaWithId(103);
		assertEquals("Polanco", handler.getLocalData().getMainArea().getName());
	}
}
