/*
 * Tests settings from the home drawer. It checks the version text and flips the image download
 * switch. It picks es_MX in the language dialog and waits for Spanish translations and a fresh
 * city list. After Home stops, the test clears ConfigurationStore's static caches by reflection.
 * That forces load() and shouldDownloadImagesConfiguration() to read stored values, so the
 * assertions check what was persisted rather than what was held in memory.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.data.models.Language;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.TranslationUtils;

/** The version is shown; the image switch and a new language are kept; the language reloads translations and cities. */
public class SettingsTest extends HomeJobsBase {

	@Test
	public void settingsAreShownChangedAndKept() throws Exception {
		ActivityController<HomeActivity> c = startHome();
		HomeActivity home = c.get();
		Fragment settings = tapDrawer(home, HomeActivity.SETTINGS_ITEM);
		assertTrue(screen(home).toString(), screen(home).contains("Chilis version 3.0"));

		home.findViewById(R.id.downloadImages).performClick();
		// After one tap the image download setting reads false.
		assertFalse(ConfigurationStore.shouldDownloadImagesConfiguration());

		home.findViewById(R.id.buttonPreferredLanguage).performClick();
		waitFor("the language picker", () -> settings.getChildFragmentManager().findFragmentByTag("language_picker") != null);
		ListView languages = (ListView) settings.getChildFragmentManager().findFragmentByTag("language_picker").getView().findViewById(android.R.id.list);
		for (int i = 0; i < languages.getAdapter().getCount(); i++) {
			// Clicks every adapter entry whose code is es_MX.
			if ("es_MX".equals(((Language) languages.getAdapter().getItem(i)).getLanCode())) {
				languages.performItemClick(null, i, i);
			}
		}
		// Polls the translation store until the chosen string comes back in Spanish, which happens
		// once the new language's texts are loaded.
		waitFor("the Spanish texts", () -> "No hay promociones en tu zona".equals(
				TranslationUtils.getInstance().loadString(home, null, null, R.string.NEXTGEN_NO_DEALS_IN_YOUR_AREA)));
		waitFor("the cities again", () -> AddressHandler.getInstance().getCities(false) != null);

		// The next start reads what was stored when Home stopped.
		c.pause().stop();
		// Both static fields are set to null, so the next reads cannot be served from memory.
		Field[] cached = {ConfigurationStore.class.getDeclaredField("sConfiguration"), ConfigurationStore.class.getDeclaredField("sShouldDownloadImages")};
		for (Field f : cached) {
			f.setAccessible(true);
			f.set(null, null);
		}
		assertEquals("es_MX", ConfigurationStore.load("MX").getLanguage().getLanCode());
		assertFalse(ConfigurationStore.shouldDownloadImagesConfiguration());
	}
}
