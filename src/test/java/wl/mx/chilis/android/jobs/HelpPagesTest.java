package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HelpDetailActivity;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.LoginOrRegisterActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.utils.NavigationUtils;

/** Job 32: the register screen's terms link opens the server's terms page; a help text opens with its title. */
public class HelpPagesTest extends HomeJobsBase {

	@Test
	public void termsPageAndHelpTextOpen() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent().putExtra("s", "r")).setup().get();
		HomeActivity home = nextActivity(splash, HomeActivity.class);
		LoginOrRegisterActivity register = nextActivity(home, LoginOrRegisterActivity.class);
		register.findViewById(R.id.buttonTermsAndConditions).performClick();
		HelpDetailActivity terms = nextActivity(register, HelpDetailActivity.class);
		ShadowWebView page = shadowOf((WebView) terms.findViewById(R.id.webViewHelp));
		waitFor("the terms page", () -> page.getLastLoadDataWithBaseURL() != null);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("Al hacer un pedido aceptas estas condiciones."));

		// A help text as the help list (CMSFragment) hands it on.
		Intent intent = NavigationUtils.goToHelp(home).putExtra("title", "Preguntas frecuentes").putExtra("text", "<p>Pedidos de 9 a 23 h</p>");
		HelpDetailActivity help = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
		assertEquals("<p>Pedidos de 9 a 23 h</p>", shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadDataWithBaseURL().data);
		assertEquals("Preguntas frecuentes", help.getSupportActionBar().getTitle().toString());
	}
}
