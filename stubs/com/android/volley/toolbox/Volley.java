// Stand-in for the patched Volley's Volley class (adds newRequestQueue(Context, HttpStack, Cache)); the served Volley does the work.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
	private static final String DEFAULT_CACHE_DIR = "volley";

	public static RequestQueue newRequestQueue(Context context) {
		return newRequestQueue(context, null, new DiskBasedCache(new File(context.getCacheDir(), DEFAULT_CACHE_DIR)));
	}

	/** A started queue over the given stack (HurlStack when null) and cache. */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack, Cache cache) {
		RequestQueue queue = new RequestQueue(cache, new BasicNetwork(stack != null ? stack : new HurlStack()));
		queue.start();
		return queue;
	}
}
