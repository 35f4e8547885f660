/*
 * Runs a push notification from arrival to the restaurant it links to, under Robolectric. A first
 * splash run stores a selected area and is destroyed, so the push opens a background app. The test
 * hands a push bundle to the A4S SDK, waits for one notification and starts the splash with that
 * notification's saved intent. Then `open` takes the queued activity intents in launch order:
 * DeepLinkActivity, SplashScreenActivity, HomeActivity, RestaurantActivity. The test checks the
 * campaign and source kept in GTMUtils statics, the link data, the vendor reached and a tracking
 * post to the stub server.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.A4S;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.activities.DeepLinkActivity;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.RestaurantActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.analytics.GTMUtils;
import wl.mx.chilis.android.data.models.vendors.Vendor;
import wl.mx.chilis.android.utils.AddressHandler;
import wl.mx.chilis.android.utils.ConfigurationStore;

/** The SDK shows a push; opening it reaches PushReceiver, DeepLinkActivity and, through the app's start, the linked restaurant. */
public class PushDeepLinkTest extends AppTestBase {

	/** Brings up the next started activity of the type with the given extra, passing over others the app started. */
	private static <T extends Activity> T open(Class<T> type, String extra) {
		// A one-slot array lets the lambda store the match, since a lambda may only capture
		// effectively final locals.
		Intent[] found = new Intent[1];
		waitFor(type.getSimpleName(), () -> {
			// getNextStartedActivity removes the intent from the queue, so each poll uses up one
			// intent and unmatched ones are lost. Callers must therefore open activities in the
			// order the app starts them.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Matches on the component class name and, when `extra` is non-null, on that extra
			// being present. For example, open(HomeActivity.class, "q") drops a HomeActivity
			// intent that has no "q".
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) && (extra == null || i.hasExtra(extra))) {
				found[0] = i;
			}
			return found[0] != null;
		});
		// setup() drives create, start and resume, so the built activity runs its own launch logic
		// and queues the next intent in the chain.
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	@Test
	public void pushOpensDeepLinkedRestaurant() throws Exception {
		// An earlier start with a saved area; the app then goes to the background.
		ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// The intent the splash starts is consumed here and not built; only the stored area
		// matters for the later run.
		waitFor("home", () -> shadowOf(c.get().getApplication()).getNextStartedActivity() != null);
		AddressHandler.getInstance().setGoogleAddress(19.4333, -99.19);
		waitFor("saved area", () -> ConfigurationStore.getConfiguration().getSelectedArea() != null);
		// Destroying the splash leaves no activity alive when the push arrives.
		c.pause().stop().destroy();

		Context ctx = RuntimeEnvironment.getApplication();
		Bundle push = new Bundle();
		push.putString("a4sid", "42");
		push.putString("a4stitle", "Hola");
		push.putString("a4scontent", "Prueba la Parrilla Condesa");
		push.putString("UTM", "promo_junio");
		push.putString("l", "s=s&q=Condesa");
		// The SDK is expected to post a notification through the shadowed NotificationManager.
		A4S.get(ctx).handlePushMessage(push);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Requires exactly one notification, so a duplicate post also keeps the wait from ending.
		waitFor("notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);

		// getSavedIntent returns the Intent wrapped in the notification's PendingIntent, which is
		// what a tap would fire.
		Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		DeepLinkActivity link = open(DeepLinkActivity.class, null);
		assertEquals("promo_junio", GTMUtils.sCampaign);
		assertEquals("push", GTMUtils.sSource);
		assertEquals("http://deeplink.example/push?s=s&q=Condesa", link.getIntent().getDataString());
		// The splash and home launched by the link must carry the "q" extra taken from the link's
		// q=Condesa.
		open(SplashScreenActivity.class, "q");
		open(HomeActivity.class, "q");
		RestaurantActivity r = open(RestaurantActivity.class, "v");
		assertEquals("Parrilla Condesa", ((Vendor) r.getIntent().getParcelableExtra("v")).getName());
		// The tracking post is recognised by its id and by carrying nid=42, the same value sent as
		// a4sid.
		waitFor("push opened sent", () -> {
			for (JsonObject p : sServer.getSdkPosts()) {
				if (p.get("id").getAsString().equals("PushTrackingWebservice") && p.toString().contains("nid=42")) {
					return true;
				}
			}
			return false;
		});
	}
}
