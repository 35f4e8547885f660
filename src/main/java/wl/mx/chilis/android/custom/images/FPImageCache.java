package wl.mx.chilis.android.custom.images;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for the image loader, sized to an eighth of the heap and measured in
 * kilobytes.
 */
public class FPImageCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> mCache;

	public FPImageCache() {
		// The limit is in kilobytes, e.g. a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// This must use the same kilobyte unit as the limit. A bitmap under 1 KB counts as
				// 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
