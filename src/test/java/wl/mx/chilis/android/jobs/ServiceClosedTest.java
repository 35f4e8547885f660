/*
 * Marks the service as closed in the seed configuration, then runs the splash and the home it
 * starts. It expects the home to open an FPClosedDialogActivity whose message shows the opening
 * time. Tapping OK must finish that notice.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.FPClosedDialogActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;

/** With the service closed in the configuration, the app shows when it opens again. */
public class ServiceClosedTest extends AppTestBase {

	@Test
	public void closedServiceShowsOpeningTime() throws Exception {
		JsonObject config = sServer.seed().getAsJsonObject("configuration");
		// The seed must be changed before the splash starts, because the splash loads the
		// configuration from the stub server.
		config.addProperty("is_opened", false);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Each nextActivity call builds the activity the previous one queued: first the home, then
		// the notice.
		Activity home = nextActivity(splash, Activity.class);
		FPClosedDialogActivity closed = nextActivity(home, FPClosedDialogActivity.class);
		assertEquals(home.getString(R.string.NEXTGEN_SERVICE_CLOSED_PARAM, "09:00"),
				texts(closed.findViewById(R.id.closedMessage)).get(0));
		closed.findViewById(R.id.buttonOk).performClick();
		assertTrue(closed.isFinishing());
	}
}
