/*
 * Launches the app through SplashScreenActivity against the StubServer that AppTestBase starts,
 * then brings up whatever activity the splash opens. It prints that activity's class name and its
 * visible texts, and draws its decor view into a PNG file.
 */
package wl.mx.chilis.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import wl.mx.chilis.android.activities.SplashScreenActivity;

/** The start command: launches the app on the stand-in server, prints the screen it reaches and saves it as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Activity.class matches any started activity, because nextActivity only checks that the
		// started class is assignable to the type it is given.
		Activity next = nextActivity(splash, Activity.class);
		View v = next.getWindow().getDecorView();
		System.out.println("Screen: " + next.getClass().getSimpleName() + "\nTexts: " + texts(v));
		// The bitmap takes the decor view's current width and height, and ARGB_8888 keeps the
		// alpha channel.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The path is relative to the working directory, so the target directory must already
		// exist. Try-with-resources closes the stream even if compress throws.
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
