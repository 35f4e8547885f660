/*
 * Walks the onboarding pager with the seeded server. Start is refused, with a toast and no page
 * change, until country and language data have loaded. After that, the language layout opens a
 * picker hosted as a child of CountrySplashPage; choosing Español saves it to the configuration
 * and closes the picker. Start then moves the pager to page 1 and Next to the location page. Skip
 * on that page opens Home.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.OnBoardingActivity;
import wl.mx.chilis.android.fragments.pickers.area.LanguagePickerFragment;
import wl.mx.chilis.android.fragments.splashscreen.CountrySplashPage;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.NavigationUtils;

/** Onboarding country and language page, page 1, and Skip on the location page. */
public class OnboardingTest extends AppTestBase {

	@Test
	public void languageThenStartNextAndSkipOpenHome() throws Exception {
		OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class, NavigationUtils.goToOnBoarding(null)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.splashViewPager);
		// Start before a country and a language are known.
		a.findViewById(R.id.startButton).performClick();
		assertEquals(a.getString(R.string.NEXTGEN_GET_STARTED_ERROR), ShadowToast.getTextOfLatestToast());
		// The refused Start leaves the pager on page 0.
		assertEquals(0, pager.getCurrentItem());

		waitFor("country data", () -> AddressHandler.getInstance().getLocalData() != null
				&& AddressHandler.getInstance().getLocalData().getLanguage() != null);
		// The picker is added to the CountrySplashPage's own child manager, so that page has to be
		// found among the activity's fragments first.
		CountrySplashPage page = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof CountrySplashPage) {
				page = (CountrySplashPage) f;
			}
		}
		a.findViewById(R.id.languageLayout).performClick();
		waitFor("language picker", () -> true);
		LanguagePickerFragment picker = (LanguagePickerFragment) page.getChildFragmentManager().findFragmentByTag("language_picker");
		ListView list = (ListView) picker.getView().findViewById(android.R.id.list);
		// Rows show each language's title, in server order.
		assertEquals("[Español, English]", texts(list).toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("language kept", () -> "Español".equals(ConfigurationStore.getConfiguration().getLanguage().getTitle()));
		// Choosing a language removes the picker as well as saving the choice.
		assertFalse(picker.isAdded());

		a.findViewById(R.id.startButton).performClick();
		waitFor("page 1", () -> pager.getCurrentItem() == 1);
		assertTrue(texts(pager).contains(a.getString(R.string.NEXTGEN_ONBOARDING_RESTAURANTS_TITLE)));
		a.findViewById(R.id.nextButton).performClick();
		waitFor("location page", () -> pager.getCurrentItem() == 2);
		// Skip leaves onboarding without any area chosen and still starts Home.
		a.findViewById(R.id.skip).performClick();
		nextActivity(a, HomeActivity.class);
	}
}
