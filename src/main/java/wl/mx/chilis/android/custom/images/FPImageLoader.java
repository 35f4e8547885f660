/*
 * A Volley ImageLoader subclass that only passes its request queue and image cache to the parent
 * constructor.
 */
package wl.mx.chilis.android.custom.images;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class FPImageLoader extends ImageLoader {
	public FPImageLoader (RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}
}
