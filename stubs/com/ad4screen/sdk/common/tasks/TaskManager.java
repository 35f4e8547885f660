// Stand-in for the SDK's TaskManager: runs the SDK's network work in order on one background thread.
package com.ad4screen.sdk.common.tasks;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TaskManager {
    private static TaskManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "A4S-tasks");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized TaskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    public void runInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
