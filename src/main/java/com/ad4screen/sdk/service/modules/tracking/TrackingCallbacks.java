/*
 * Defines listener interfaces for tracking and small Callback implementations that capture their
 * arguments at construction and replay them onto a listener when call is invoked.
 * EventBatchCallback targets BatchListener with an event type and a detail array, while each of
 * the other callbacks targets EventListener and invokes one of its five methods. ClearCallback and
 * ResetCallback carry no data.
 */
package com.ad4screen.sdk.service.modules.tracking;

import com.ad4screen.sdk.core.callbacks.Callback;
import com.ad4screen.sdk.service.modules.tracking.event.EventModel;

public final class TrackingCallbacks
{
    public interface BatchListener
    {
        void onBatch(long type, String[] details);
    }

    /**
     * The same callback can be called on several listeners, and each receives the same type and
     * the same details array reference.
     */
    public static final class EventBatchCallback implements Callback<BatchListener>
    {
        private long type;
        private String[] details;

        public EventBatchCallback(long type, String[] details)
        {
            this.type = type;
            this.details = details;
        }

        @Override
        public void call(BatchListener listener)
        {
            listener.onBatch(type, details);
        }
    }

    public interface EventListener
    {
        void onSharedId(String id);

        void onModel(EventModel model);

        void onString(String id);

        void onClear();

        void onReset();
    }

    public static final class SharedIdCallback implements Callback<EventListener>
    {
        /**
         * Handed unchanged to onSharedId; null is passed through as is.
         */
        String value;

        public SharedIdCallback(String value)
        {
            this.value = value;
        }

        @Override
        public void call(EventListener listener)
        {
            listener.onSharedId(value);
        }
    }

    public static final class ModelCallback implements Callback<EventListener>
    {
        EventModel event;

        public ModelCallback(EventModel event)
        {
            this.event = event;
        }

        @Override
        public void call(EventListener listener)
        {
            listener.onModel(event);
        }
    }

    /**
     * Its value goes to onString, not onSharedId, even though both take a String.
     */
    public static final class StringCallback implements Callback<EventListener>
    {
        String value;

        public StringCallback(String id)
        {
            super();
            this.value = id;
        }

        @Override
        public void call(EventListener listener)
        {
            listener.onString(value);
        }
    }

    /**
     * Carries no state, so one instance can be reused for any number of calls.
     */
    public static final class ClearCallback implements Callback<EventListener>
    {

        @Override
        public void call(EventListener listener)
        {
            listener.onClear();
        }

    }

    public static final class ResetCallback implements Callback<EventListener>
    {

        @Override
        public void call(EventListener listener)
        {
            listener.onReset();
        }

    }
}
