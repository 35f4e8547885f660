// Stand-in for the SDK's core Callback: one event handed to a listener; implementers override either name.
package com.ad4screen.sdk.core.callbacks;

public interface Callback<T> {
    /** Called by EventDispatcher; hands on to {@link #call}. */
    default void apply(T listener) {
        call(listener);
    }

    default void call(T listener) {
    }
}
