/*
 * Turns system Bluetooth adapter broadcasts and in-app scan-failure and restore broadcasts into
 * listener callbacks. registerReceiver subscribes this one object twice: with the Context for
 * adapter state changes, and with LocalBroadcastManager for three in-app action names.
 * handleBroadcast sorts each intent. The notify methods hand the matching listener call to a
 * cached thread pool, so listeners never run on the broadcast thread. An AtomicBoolean shared
 * across broadcasts makes corrupted and restored notices alternate. unregisterReceiver undoes both
 * registrations.
 */
package com.brabevel.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothStateChangeReceiver extends PointrBroadcastReceiver<BluetoothStateChangeReceiver.Listener> {

    public interface Listener extends PointrBroadcastReceiver.Listener {
        void onBluetoothStateChanged(@BluetoothState int newBTStatus);

        void onBluetoothCorrupted();

        void onBluetoothRestored();
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.TYPE, ElementType.TYPE_USE})
    public @interface BluetoothState {
    }

    /**
     * Corrupted flag shared by all broadcasts. compareAndSet lets only the first failure after
     * start or after a restore notify. It likewise lets only the first restore after a failure
     * notify, so repeated failures produce one corrupted callback.
     */
    private final AtomicBoolean isBluetoothCorrupted = new AtomicBoolean(false);
    /**
     * Threads are created on demand and reused, so a burst of broadcasts does not block the thread
     * that delivers broadcasts.
     */
    private final ExecutorService listenersThreadPool = Executors.newCachedThreadPool();

    private static BluetoothStateChangeReceiver receiverInstance = null;

    /**
     * Lazily creates the process-wide receiver. The method is synchronized so two concurrent first
     * calls cannot build two instances.
     */
    public static synchronized BluetoothStateChangeReceiver getInstance() {
        if (receiverInstance == null) {
            receiverInstance = new BluetoothStateChangeReceiver();
        }
        return receiverInstance;
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing extra gives BluetoothAdapter.ERROR, which is still forwarded to listeners
            // like any other state.
            int newBTStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            notifyStateChange(newBTStatus);
        }
        // This check runs even after the state branch above. A null action skips it, and
        // equalsIgnoreCase matches the custom action names in any letter case.
        if (action != null) {
            if (action.equalsIgnoreCase("ON_SCAN_FAILED")) {
                // Only the registration-failed code marks Bluetooth corrupted. Other codes, or a
                // missing code (which defaults to -1), are ignored.
                if (intent.getIntExtra("ERROR_CODE", -1) == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    Plog.w("Detected a SCAN_FAILED_APPLICATION_REGISTRATION_FAILED.");
                    if (isBluetoothCorrupted.compareAndSet(false, true)) {
                        notifyBluetoothCorrupted();
                    }
                }
            } else if (action.equalsIgnoreCase("ON_START_SCAN_FAILED")) {
                // For start failures, only the feature-unsupported code counts as corruption.
                if (intent.getIntExtra("ERROR_CODE", -1) == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
                    Plog.w("Detected a SCAN_FAILED_FEATURE_UNSUPPORTED");
                    if (isBluetoothCorrupted.compareAndSet(false, true)) {
                        notifyBluetoothCorrupted();
                    }
                }
            } else if (action.equalsIgnoreCase("BLE_RESTORED")) {
                // A restore notifies only when a corruption was flagged before. Otherwise the
                // broadcast has no effect.
                if (isBluetoothCorrupted.compareAndSet(true, false)) {
                    notifyBluetoothRestored();
                }
            }
        }
    }

    @Override
    protected void registerReceiver(Context context) {
        super.registerReceiver(context);
        IntentFilter BTIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        BTIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // From API 33 a dynamic registration must state whether the receiver is exported.
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, BTIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, BTIntentFilter);
        }
        // The three custom actions are received only through LocalBroadcastManager, so only
        // broadcasts sent inside this process reach them.
        final var localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(this, new IntentFilter("ON_SCAN_FAILED"));
        localBroadcastManager.registerReceiver(this, new IntentFilter("ON_START_SCAN_FAILED"));
        localBroadcastManager.registerReceiver(this, new IntentFilter("BLE_RESTORED"));
    }

    @Override
    protected void unregisterReceiver(Context context) {
        super.unregisterReceiver(context);
        // The Context throws IllegalArgumentException if the receiver was never registered there.
        // Catching it lets the local unregistration below still run.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            Plog.w("BT status receiver is not registered - cannot unregister : " + e);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Each notify method gives advertiser a function that submits the listener call to the pool.
     * The call therefore returns without waiting, and callbacks may run concurrently and in any
     * order.
     */
    private void notifyStateChange(@BluetoothState int newBTStatus) {
        advertiser.advertise(
                listener -> listenersThreadPool.submit(() -> listener.onBluetoothStateChanged(newBTStatus)));
    }

    private void notifyBluetoothCorrupted() {
        advertiser.advertise(
                listener -> listenersThreadPool.submit(listener::onBluetoothCorrupted));
    }

    private void notifyBluetoothRestored() {
        advertiser.advertise(
                listener -> listenersThreadPool.submit(listener::onBluetoothRestored));
    }
}
