/*
 * Checks the Address screen's locate-me button. The test clicks the button first, then feeds the
 * location manager a GPS fix. It then waits until the area button's label turns to Polanco, and
 * expects the city button to read Ciudad de México.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.fragments.address.AddressSearchFragment;

/** The location button on the Address screen fills in the city and area around the device. */
public class HomeLocateMeTest extends AddressScreenBase {

	@Test
	public void locateMeFillsCityAndArea() throws Exception {
		AddressSearchFragment search = home();
		LocationManager lm = (LocationManager) search.getActivity().getSystemService(Context.LOCATION_SERVICE);
		click(search, R.id.locationButton);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(19.4333);
		l.setLongitude(-99.19);
		l.setTime(System.currentTimeMillis());
		// The fix comes after the click, so the screen must still be listening for updates when it
		// arrives; the seeded data maps this point into Polanco.
		shadowOf(lm).simulateLocation(l);
		waitFor("area", () -> "Polanco".equals(((TextView) search.getView().findViewById(R.id.areaButton)).getText().toString()));
		assertEquals("Ciudad de México", ((TextView) search.getView().findViewById(R.id.cityButton)).getText().toString());
	}
}
