/*
 * Drives locate-me on the third onboarding page. locationPage opens onboarding, waits for country
 * and language data, then taps Start and Next. position feeds the location manager a fix and runs
 * the main looper. Methods run in name order, so the no-fix and unsupported-country case always
 * runs before the successful one. Success opens Home with "s", saves area 101 and lists that
 * area's restaurants.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.OnBoardingActivity;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;

/** Locate me on the onboarding location page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocateMeTest extends AppTestBase {

	/**
	 * Start is refused with a toast until country and language data exist, so the wait must come
	 * before the first click.
	 */
	private OnBoardingActivity locationPage() {
		OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class,
				NavigationUtils.goToOnBoarding(null)).setup().get();
		waitFor("country data", () -> AddressHandler.getInstance().getLocalData() != null
				&& AddressHandler.getInstance().getLocalData().getLanguage() != null);
		// Start moves the pager to page 1 and Next moves it to page 2, where the location view
		// lives.
		a.findViewById(R.id.startButton).performClick();
		a.findViewById(R.id.nextButton).performClick();
		waitFor("location page", () -> a.findViewById(R.id.locationView) != null);
		return a;
	}

	private void position(OnBoardingActivity a, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling the main looper delivers the simulated fix to any listener before the next click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void a_noFixThenUnlistedCountryToast() throws Exception {
		OnBoardingActivity a = locationPage();
		a.findViewById(R.id.locationView).performClick();
		// With no fix given, moving the clock 11 seconds past the click lets the locating attempt
		// give up and show its error toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(a.getString(R.string.NEXTGEN_ERROR_LOCATING), ShadowToast.getTextOfLatestToast());
		// This point resolves to no country served by the seed, so the second try ends in the
		// not-supported toast.
		position(a, 40.7128, -74.0060);
		a.findViewById(R.id.locationView).performClick();
		waitFor("toast", () -> a.getString(R.string.NEXTGEN_COUNTRY_NOT_SUPPORTED).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void b_locateOpensRestaurantList() throws Exception {
		OnBoardingActivity a = locationPage();
		position(a, 19.4333, -99.1900);
		a.findViewById(R.id.locationView).performClick();
		HomeActivity home = nextActivity(a, HomeActivity.class);
		assertEquals("s", home.getIntent().getStringExtra("s"));
		assertEquals(101, ConfigurationStore.getConfiguration().getSelectedArea().getId());
		waitFor("restaurant list", () -> texts(home.getWindow().getDecorView()).contains("Parrilla Condesa"));
	}
}
