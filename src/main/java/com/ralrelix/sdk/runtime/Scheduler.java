package com.ralrelix.sdk.runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, in order.
 */
public final class Scheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable task) {
        handler.post(task);
    }
}
