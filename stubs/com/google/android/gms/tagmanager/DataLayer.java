// Stand-in for Google Tag Manager's DataLayer: no tag is fired; keeps every pushed event (its map plus "event") for reading back.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataLayer {
	public static final String EVENT_KEY = "event";

	private final List<Map<String, Object>> mPushed = new CopyOnWriteArrayList<>();

	DataLayer() {
	}

	public void pushEvent(String eventName, Map<String, Object> update) {
		Map<String, Object> map = new HashMap<>(update);
		map.put(EVENT_KEY, eventName);
		mPushed.add(Collections.unmodifiableMap(map));
	}

	/** Every pushed map in push order; each holds the event name under "event". */
	public List<Map<String, Object>> getPushed() {
		return Collections.unmodifiableList(mPushed);
	}

	/** Keys and values taken in turn: mapOf("a", 1, "b", 2). */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0) {
			throw new IllegalArgumentException("odd number of arguments");
		}
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// A non-String key throws ClassCastException; Tag Manager throws
			// IllegalArgumentException.
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static List<Object> listOf(Object... objects) {
		return new ArrayList<>(Arrays.asList(objects));
	}
}
