// Stand-in for the SDK's EventDispatcher: listeners registered per event class get each event of that class.
package com.ad4screen.sdk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventDispatcher {
    /** An event that knows which listener method to call. */
    public interface Callback<T> {
        void onEvent(T listener);
    }

    private static final EventDispatcher sInstance = new EventDispatcher();
    private final Map<Class<?>, List<Object>> mListeners = new HashMap<Class<?>, List<Object>>();

    public static EventDispatcher getInstance() {
        return sInstance;
    }

    public synchronized void register(Class<?> eventClass, Object listener) {
        List<Object> list = mListeners.get(eventClass);
        if (list == null) {
            list = new ArrayList<Object>();
            mListeners.put(eventClass, list);
        }
        list.add(listener);
    }

    /** Hands the event (an EventDispatcher.Callback or a core.callbacks.Callback) to each listener of its class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatch(Object event) {
        List<Object> list;
        synchronized (this) {
            list = mListeners.get(event.getClass());
            list = list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
        }
        for (Object listener : list) {
            if (event instanceof Callback) {
                ((Callback) event).onEvent(listener);
            } else {
                ((com.ad4screen.sdk.core.callbacks.Callback) event).apply(listener);
            }
        }
    }
}
