/*
 * Covers two ways into HelpDetailActivity, whose web view shows HTML text served by the seeded
 * server. The first way starts the splash with an extra that routes on through Home to the
 * register screen, where the terms button opens the terms page. The second way taps the drawer's
 * help entry, which shows a CMSFragment listing the server's pages. Tapping one of those rows
 * opens its page with the row's name as the action bar title. Each step waits because the page
 * content and the list both arrive after a server call.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HelpDetailActivity;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.fragments.other.CMSFragment;

/** The register screen's terms link opens the server's terms page; the drawer's help list opens a page with its title. */
public class HelpPagesTest extends HomeJobsBase {

	@Test
	public void termsPageAndHelpListOpen() throws Exception {
		// The "s"="r" extra makes the splash continue past Home to LoginOrRegisterActivity;
		// nextActivity follows each started intent in turn.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent().putExtra("s", "r")).setup().get();
		HomeActivity home = nextActivity(splash, HomeActivity.class);
		LoginOrRegisterActivity register = nextActivity(home, LoginOrRegisterActivity.class);
		register.findViewById(R.id.buttonTermsAndConditions).performClick();
		HelpDetailActivity terms = nextActivity(register, HelpDetailActivity.class);
		ShadowWebView page = shadowOf((WebView) terms.findViewById(R.id.webViewHelp));
		// The page text reaches the web view through loadDataWithBaseURL once fetched, so the last
		// such call stays null until then.
		waitFor("the terms page", () -> page.getLastLoadDataWithBaseURL() != null);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Al hacer un pedido aceptas estas condiciones."));

		// The drawer's help list: the server's pages; a tap opens one with its title and text.
		Fragment list = tapDrawer(home, HomeActivity.HELP_ITEM);
		assertTrue(list instanceof CMSFragment);
		ListView pages = (ListView) list.getView().findViewById(R.id.listHelp);
		waitFor("the help pages", () -> pages.getCount() == 2);
		assertTrue(screen(home).containsAll(Arrays.asList("Términos y condiciones", "Preguntas frecuentes")));
		// Position 1 is the second row, "Preguntas frecuentes", so the detail must show that
		// page's text and title rather than the terms.
		pages.performItemClick(null, 1, 1);
		HelpDetailActivity help = nextActivity(home, HelpDetailActivity.class);
		assertTrue(shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadDataWithBaseURL().data.contains("Entre 30 y 45 minutos."));
		assertEquals("Preguntas frecuentes", help.getSupportActionBar().getTitle().toString());
	}
}
