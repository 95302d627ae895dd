package com.selbero.azimov.model.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto). Events are delivered on the main thread, whichever thread
 * posts them.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BusProvider() {
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    /** A subscriber no longer registered stays so (Loader unregisters before its next activity and again in onDestroy). */
    public static void unregister(Object subscriber) {
        try {
            BUS.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Otto refuses a second unregister; there is nothing left to remove.
        }
    }

    public static void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN.post(() -> BUS.post(event));
        }
    }
}
