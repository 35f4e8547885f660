/*
 * Checks two rules that requests depend on. APIUrls.getVendorsList must use area_id when the area
 * has an id, and latitude and longitude otherwise. TranslationUtils must fill a server text's %@
 * placeholders in argument order once the app has loaded translations at launch. It must also turn
 * the HTML entity and %% into their characters.
 */
package wl.mx.chilis.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.utils.serverUtils.APIUrls;

/** The rules every request rests on: how an area goes into a URL, and how a server text fills its placeholders. */
public class ServerRulesTest extends AppTestBase {

	@Test
	public void areaGoesByIdOrByPoint() {
		// This area has both an id and a point; the id must win and the point must be left out.
		Area saved = new Area();
		saved.setId(101);
		saved.setLatitude(19.4333);
		saved.setLongitude(-99.19);
		String byId = APIUrls.getVendorsList(saved);
		assertTrue(byId, byId.contains("area_id=101"));
		assertFalse(byId, byId.contains("latitude"));

		Area point = new Area();
		point.setLatitude(19.4333);
		point.setLongitude(-99.19);
		String byPoint = APIUrls.getVendorsList(point);
		assertTrue(byPoint, byPoint.contains("latitude=19.4333") && byPoint.contains("longitude=-99.19"));
		assertFalse(byPoint, byPoint.contains("area_id"));
	}

	@Test
	public void serverTextFillsItsPlaceholdersInOrder() throws Exception {
		// Adds the same text to every language in the seed, so the check holds whichever language
		// the app uses.
		for (Map.Entry<String, com.google.gson.JsonElement> language : sServer.seed().getAsJsonObject("translations").entrySet()) {
			JsonObject item = new JsonObject();
			item.addProperty("key", "nextgen_under_min_amount_new");
			item.addProperty("value", "Faltan %@ de %@ &#8212; 100%%");
			((JsonArray) language.getValue()).add(item);
		}
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Activity home = nextActivity(splash, Activity.class);
		// Polled because translations load after launch. The text starts with "Faltan" only once
		// the added entry is in use.
		waitFor("translations", () -> TranslationUtils.getInstance()
				.loadString(home, null, null, R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, "$ 5", "$ 150").startsWith("Faltan"));
		assertEquals("Faltan $ 5 de $ 150 \u2014 100%", TranslationUtils.getInstance()
				.loadString(home, null, null, R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, "$ 5", "$ 150"));
	}
}
