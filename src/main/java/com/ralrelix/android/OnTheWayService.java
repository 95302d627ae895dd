package com.ralrelix.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.internal.orders.PickupSyncWorker;
import com.ralrelix.sdk.pickup.PickupConverter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app of each change of its pickups (and of pickup errors), on the main thread, and has the state
 * changes the server has not heard of yet uploaded by {@link PickupSyncWorker}, one chain of work per pickup.
 */
public final class OnTheWayService {

    /**
     * The app's side: a pickup changed, or an operation on it failed (the pickup may be null then).
     */
    public interface Listener {
        void onPickupUpdated(Pickup pickup);

        void onPickupError(Pickup pickup, String error);
    }

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private OnTheWayService() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The unique work name of a pickup's uploads. */
    public static String syncWorkName(String pickupUuid) {
        return "PickupSync-" + pickupUuid;
    }

    public static void emitPickup(Context context, InternalPickup pickup) {
        if (!pickup.isServerInSync()) {
            WorkManager.getInstance(context).enqueueUniqueWork(syncWorkName(pickup.getPickupUuid()),
                    ExistingWorkPolicy.APPEND_OR_REPLACE, PickupSyncWorker.buildRequest(pickup.getPickupUuid()));
        }
        final Pickup update = PickupConverter.toPickup(new InternalPickup(pickup));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPickupUpdated(update);
                }
            }
        });
    }

    public static void emitError(Context context, InternalPickup pickup, final String error) {
        final Pickup failed = pickup == null ? null : PickupConverter.toPickup(new InternalPickup(pickup));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPickupError(failed, error);
                }
            }
        });
    }
}
