// Stand-in for the SDK's internal Callback: one call handed to a listener.
package com.ad4screen.sdk.internal.util;

public interface Callback<T> {
    void call(T listener);
}
