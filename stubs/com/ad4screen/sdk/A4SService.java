// Stand-in for the SDK's A4SService: only the interfaces through which the SDK's modules reach their host (the A4S facade).
package com.ad4screen.sdk;

import android.content.Context;
import android.os.Bundle;

public final class A4SService {
    private A4SService() {
    }

    public interface ServiceContext {
        Context getContext();
    }

    public interface Controller extends ServiceContext {
        void post(Runnable runnable);

        void postDelayed(Runnable runnable, long delayMillis);

        PayloadHandler getPayloadHandler();
    }

    public interface PayloadHandler {
        void handle(Bundle payload);
    }
}
