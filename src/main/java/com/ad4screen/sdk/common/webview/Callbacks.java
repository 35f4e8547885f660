package com.ad4screen.sdk.common.webview;

import com.ad4screen.sdk.core.callbacks.Callback;

/**
 * Command objects that carry a task and a string to a Sink when applied.
 */
public final class Callbacks
{
    /**
     * Forwards the task and argument to {@link Sink#applySecond}.
     */
    public static final class LoadCallback implements Callback<Sink>
    {
        BaseTask target;
        String argument;

        public LoadCallback(BaseTask target, String argument)
        {
            this.target = target;
            this.argument = argument;
        }

        @Override
        public void apply(Sink sink)
        {
            // LoadCallback maps to applySecond and StoreCallback maps to applyFirst; the order of
            // those two Sink methods is not load then store.
            sink.applySecond(target, argument);
        }
    }

    /**
     * Forwards the task and argument to {@link Sink#applyFirst}.
     */
    public static final class StoreCallback implements Callback<Sink>
    {
        BaseTask target;
        String argument;

        public StoreCallback(BaseTask target, String argument)
        {
            this.target = target;
            this.argument = argument;
        }

        @Override
        public void apply(Sink sink)
        {
            // Calls applyFirst on the sink with the stored task and argument.
            sink.applyFirst(target, argument);
        }

    }

    /**
     * Receiver of the task and argument carried by the callbacks above.
     */
    public interface Sink
    {
        void applyFirst(BaseTask target, String arg);
        void applySecond(BaseTask target, String arg);
    }


}
