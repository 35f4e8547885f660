/*
 * Stores bitmaps in Volley's disk cache as lossless PNG bytes and reads them back by decoding
 * those bytes. Each write sets absolute expiry times from the current clock, by default a week for
 * the hard limit and an hour for the soft one.
 */
package wl.mx.chilis.android.custom.images;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class DiskBitmapCache extends DiskBasedCache {
	/**
	 * 1000 * 60 * 60 * 24 * 7 gives 604,800,000 ms, which is a week.
	 */
	private static long DEFAULT_TTL     = 1000 * 60 * 60 * 24 * 7; // a week
	private static long DEFAULT_SOFT_SSL = 1000 * 60 * 60; // an hour

	public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
		super(rootDirectory, maxCacheSizeInBytes);
	}

	public DiskBitmapCache(File rootDirectory) {
		super(rootDirectory);
	}

	public Bitmap getBitmap(String key) {
		Bitmap image = null;
		// Decode errors are swallowed, so a missing entry, null data or unreadable bytes all
		// return null.
		Entry entry = get(key);
		
		if (entry != null) {
			try {
				if (entry.data != null) {
					image = BitmapFactoryInstrumentation.decodeByteArray(entry.data, 0, entry.data.length);
				}
			} catch (Exception e) { }
		}
		return image;
	}

	public void putBitmap(String key, Bitmap bitmap, long ttl, long softTtl) {
		Cache.Entry entry = null;
		
		if (bitmap != null) {
			entry = new Cache.Entry();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG at quality 100 is lossless, so the stored bytes decode back to the same pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			entry.data = baos.toByteArray();

			try {
				baos.close();
			} catch (IOException e) { }

			// The entry holds absolute times, so the durations are added to the clock; with the
			// defaults at time T it expires at T + 604,800,000 ms and goes soft at T + 3,600,000
			// ms.
			entry.ttl = System.currentTimeMillis() + ttl;
			entry.softTtl = System.currentTimeMillis() + softTtl;
			
			put(key, entry);
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {
		putBitmap(key, bitmap, DEFAULT_TTL, DEFAULT_SOFT_SSL);
	}
}
