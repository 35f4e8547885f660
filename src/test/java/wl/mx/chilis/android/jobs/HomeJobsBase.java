package wl.mx.chilis.android.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.fragments.restaurant.RestaurantsListFragment;
import wl.mx.chilis.android.utils.AddressHandler;

/** Helpers for the jobs reached from HomeActivity's drawer: the app's start, an area, a drawer tap. */
public abstract class HomeJobsBase extends AppTestBase {

	/** Launches the app from its splash screen to HomeActivity. */
	protected static HomeActivity startApp() throws Exception {
		return startHome().get();
	}

	/** The same, keeping HomeActivity's controller for a test that drives its life cycle. */
	protected static ActivityController<HomeActivity> startHome() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitFor("Home", () -> shadowOf(splash.getApplication()).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash.getApplication()).getNextStartedActivity()).setup();
	}

	/** Chooses the area's city and then the area through the app's AddressHandler, as the pickers do; Home then lists the area's restaurants. */
	protected static void pickArea(HomeActivity home, int areaId) {
		AddressHandler h = AddressHandler.getInstance();
		if (h.getCities(true) == null) {
			waitFor("cities", () -> h.getCities(false) != null);
		}
		Area chosen = null;
		for (int city = 0; chosen == null && city < h.getCities(false).size(); city++) {
			h.setSelectedCity(h.getCities(false).get(city), true);
			waitFor("areas", () -> h.getAreas(false) != null && !h.getAreas(false).isEmpty());
			for (Area a : h.getAreas(false)) {
				chosen = a.getId() == areaId ? a : chosen;
			}
		}
		h.setSelectedSubArea(chosen, true);
		waitFor("the area's restaurants", () -> home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof RestaurantsListFragment);
	}

	/** The visible texts of the activity after a layout pass (lists fill their rows on layout). */
	protected static List<String> screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	/** Taps the drawer row of that HomeActivity item and returns the content fragment. */
	protected static Fragment tapDrawer(HomeActivity home, int item) {
		ListView list = (ListView) home.findViewById(R.id.leftDrawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object info = list.getAdapter().getItem(i);
			if (info != null && ((HomeActivity.ItemInfo) info).position == item) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}
}
