// Stand-in for the Adjust SDK's Adjust facade: an attribution service is not rebuilt; tracked events and the install referrer are kept in memory.
package com.adjust.sdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
	public static final class Event {
		public final String token;
		/** Null for a plain event. */
		public final Double revenue;
		public final Map<String, String> parameters;

		Event(String token, Double revenue, Map<String, String> parameters) {
			this.token = token;
			this.revenue = revenue;
			this.parameters = parameters == null ? Collections.<String, String>emptyMap()
					: Collections.unmodifiableMap(new HashMap<>(parameters));
		}
	}

	private static final List<Event> sEvents = new CopyOnWriteArrayList<>();
	private static volatile String sReferrer;

	public static void trackEvent(String eventToken, Map<String, String> parameters) {
		sEvents.add(new Event(eventToken, null, parameters));
	}

	public static void trackRevenue(double amountInCents, String eventToken, Map<String, String> parameters) {
		sEvents.add(new Event(eventToken, amountInCents, parameters));
	}

	/** Every tracked event and revenue, in order. */
	public static List<Event> getEvents() {
		return Collections.unmodifiableList(sEvents);
	}

	static void setReferrer(String referrer) {
		sReferrer = referrer;
	}

	/** The last install referrer that ReferrerReceiver got, or null. */
	public static String getReferrer() {
		return sReferrer;
	}
}
