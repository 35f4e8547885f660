/*
 * Runs the splash twice. On the first launch there is no saved area, so Home opens without the "s"
 * extra once the country, configuration and cities have loaded. Giving AddressHandler a coordinate
 * then stores a selected area. A second splash reads that saved area and opens Home with "s",
 * after also loading the vendor list into a static field.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** The splash loads countries, configuration, cities and areas, then routes to home. */
public class LaunchTest extends AppTestBase {

	@Test
	public void splashLoadsThenOpensHomeWithSWhenAreaSaved() throws Exception {
		ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		HomeActivity home = nextActivity(c.get(), HomeActivity.class);
		assertFalse(home.getIntent().hasExtra("s"));
		assertEquals("MX", ConfigurationStore.getConfiguration().getCountry().getCode());
		assertEquals(2, AddressHandler.getInstance().getCities(false).size());

		// Resolving this point saves an area in the configuration asynchronously, hence the wait
		// that follows.
		AddressHandler.getInstance().setGoogleAddress(19.4333, -99.19);
		waitFor("saved area", () -> ConfigurationStore.getConfiguration().getSelectedArea() != null);
		// The first splash is destroyed before the second is built, so the next started activity
		// read by nextActivity comes only from the new splash.
		c.destroy();
		SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		home = nextActivity(again, HomeActivity.class);
		assertEquals("s", home.getIntent().getStringExtra("s"));
		assertNotNull(SplashScreenActivity.sVendorList);
		assertEquals(3, SplashScreenActivity.sVendorList.size());
	}
}
