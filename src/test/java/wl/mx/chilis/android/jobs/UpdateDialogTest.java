/*
 * Launches the splash screen twice, each time after setting the server's force-update value. Under
 * "force_update", the skip row is hidden, Home is not started even after cities load, and Download
 * opens a view intent for the app's store page and finishes the splash. Under "should_update", the
 * skip row is visible and Skip leads on to Home.
 */
package wl.mx.chilis.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import wl.mx.chilis.android.AppTestBase;
import wl.mx.chilis.android.R;
import wl.mx.chilis.android.activities.HomeActivity;
import wl.mx.chilis.android.activities.SplashScreenActivity;
import wl.mx.chilis.android.fragments.UpdateDialog;
import wl.mx.chilis.android.utils.AddressHandler;

/** The update dialog on launch, forced (Download only) and optional (Skip goes on). */
public class UpdateDialogTest extends AppTestBase {

	/**
	 * The value is put in before setup starts the activity, so the launch already sees it. The
	 * dialog is then polled for by its tag and returned.
	 */
	private UpdateDialog launchWith(ActivityController<SplashScreenActivity> c, String value) {
		sServer.putForceUpdate("And_3.0_hellofood", value);
		c.setup();
		waitFor("update dialog", () -> c.get().getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG) != null);
		return (UpdateDialog) c.get().getSupportFragmentManager().findFragmentByTag(UpdateDialog.TAG);
	}

	@Test
	public void forcedThenOptionalUpdate() throws Exception {
		ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class);
		UpdateDialog d = launchWith(c, "force_update");
		SplashScreenActivity splash = c.get();
		assertEquals(View.GONE, d.getView().findViewById(R.id.skipLayout).getVisibility());
		// Waiting for cities gives the launch time to reach the point where it would move on. The
		// null check that follows then shows that the dialog holds Home back.
		waitFor("cities", () -> AddressHandler.getInstance().getCities(false) != null);
		assertNull("home must wait behind the dialog", shadowOf(splash.getApplication()).peekNextStartedActivity());
		d.getView().findViewById(R.id.buttonDownload).performClick();
		Intent store = shadowOf(splash.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The view intent's data ends with the app's package id, which points at its store
		// listing.
		assertTrue(store.getDataString().endsWith("id=wl.mx.chilis.android"));
		assertTrue(splash.isFinishing());
		// The first splash is destroyed before the second launch, which reads a new server value.
		c.destroy();

		ActivityController<SplashScreenActivity> c2 = Robolectric.buildActivity(SplashScreenActivity.class);
		d = launchWith(c2, "should_update");
		assertEquals(View.VISIBLE, d.getView().findViewById(R.id.skipLayout).getVisibility());
		d.getView().findViewById(R.id.buttonSkip).performClick();
		nextActivity(c2.get(), HomeActivity.class);
	}
}
