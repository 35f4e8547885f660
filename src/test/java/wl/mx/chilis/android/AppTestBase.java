package wl.mx.chilis.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the stand-in server for a test class and waits on the app's main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = StubServer.start(0);
		System.setProperty("chilis.server", sServer.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// Wall-clock deadline of 20 000 ms, checked only between polls, so a condition that blocks
		// is never cut short.
		long end = System.currentTimeMillis() + 20000;
		try {
			// A null result counts as not yet true, so the loop keeps polling.
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				// Runs tasks posted to the main looper so callbacks can make progress; the short
				// sleep gives background threads time to post theirs.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// fail() throws an AssertionError, which is not an Exception, so a timeout passes
			// through unwrapped; only errors from the condition or the sleep are wrapped here.
			throw new AssertionError(what, e);
		}
		// Drains tasks posted by the step that made the condition true, so callers see the settled
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity the app starts and brings it up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextActivity(Activity from, Class<T> type) throws Exception {
		// One-element array because the lambda can only capture effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor("start of " + type.getSimpleName(), () -> {
			next[0] = shadowOf(from.getApplication()).peekNextStartedActivity();
			// Only an explicit intent is accepted, since its component names the class to build.
			return next[0] != null && next[0].getComponent() != null;
		});
		// Peeking leaves the intent queued; this removes it, so the next call waits for the
		// following start.
		shadowOf(from.getApplication()).getNextStartedActivity();
		// The unchecked cast is checked on the next line.
		Class<T> started = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		if (!type.isAssignableFrom(started)) {
			fail("started " + started.getSimpleName() + ", not " + type.getSimpleName());
		}
		// Built with the started intent so its extras reach the activity; setup() runs create,
		// start and resume.
		ActivityController<T> c = Robolectric.buildActivity(started, next[0]).setup();
		return c.get();
	}

	/** The visible texts under a window's view after a layout pass (lists fill their rows on layout). */
	public static List<String> screen(View v) {
		// Exact 480×1600 measure and layout, so adapter-backed lists create their row views before
		// texts are read.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 1600);
		return texts(v);
	}

	/** Every visible text under the view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		// Both INVISIBLE and GONE views drop their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out of the result.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
