/*
 * Feeds Android process lifecycle events and battery readings into a native app-state manager. The
 * constructor calls start, which reports the current lifecycle state and battery info once and
 * then registers as a process lifecycle observer and as a battery listener; stop unregisters both.
 * Each of the two methods re-posts itself to the UI thread when called from another thread. The
 * stopped flag is read and written only on the UI thread and keeps start from registering twice.
 */
package com.brabevel.core.management;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brabevel.core.management.models.BatteryInfo;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.receiver.BatteryLevelChangeReceiver;
import com.brabevel.core.util.BatteryUtils;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.PointrExecutor;
import com.brabevel.CppBackedManager;

class AppStateManagerImpl extends CppBackedManager<AppStateManager.Listener> implements AppStateManager, LifecycleEventObserver, BatteryLevelChangeReceiver.Listener {
    
    private final PointrExecutor executor = new PointrExecutor("AppStateManagerThread", 10);
    private final Context context;
    /**
     * Starts as true so that the first start call gets past its guard.
     */
    private boolean stopped = true;

    AppStateManagerImpl(CppSharedPtr nativeRef, Context context) {
        super(nativeRef);
        this.context = context;
        this.start();
    }

    @Override
    public final int getAppState() {
        return getAppState0(this.nativeRef);
    }

    @Override
    public final void onBatteryChange(BatteryInfo batteryInfo) {
        // A null reading is logged and skipped; otherwise the level is sent before the charging
        // state.
        if (batteryInfo == null) {
            Plog.w("Battery Info is null.");
        } else {
            onBatteryLevelChanged0(this.nativeRef, batteryInfo.getBatteryLevel());
            onChargingStatusChanged0(this.nativeRef, batteryInfo.getChargingState());
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Plog.v("Application State changed to " + event.name());
        // ON_CREATE, ON_START and ON_RESUME send the same codes that start uses for CREATED,
        // STARTED and RESUMED; ON_DESTROY and ON_ANY reach default and send nothing.
        switch (event) {
            case ON_STOP:
                onAppStateChanged0(this.nativeRef, 3);
                break;
            case ON_PAUSE:
                onAppStateChanged0(this.nativeRef, 8);
                break;
            case ON_CREATE:
                onAppStateChanged0(this.nativeRef, 1);
                break;
            case ON_START:
                onAppStateChanged0(this.nativeRef, 7);
                break;
            case ON_RESUME:
                onAppStateChanged0(this.nativeRef, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public final void start() {
        // Re-posts to the UI thread and returns, so the body below always runs there.
        if (!PointrExecutor.Companion.isUiThread()) {
            executor.runOnUiThread(this::start);
            return;
        }

        // Repeated start calls do nothing until stop resets the flag.
        if (!stopped) {
            return;
        }

        stopped = false;

        // The state is reported once here because the observer is only added later, in a posted
        // task.
        Lifecycle.State currentState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        switch (currentState) {
            case DESTROYED: {
                Plog.v("Application State initially is DESTROYED");
                onAppStateChanged0(this.nativeRef, 3);
                break;
            }
            case INITIALIZED: {
                Plog.v("Application State initially is INITIALIZED");
                onAppStateChanged0(this.nativeRef, 1);
                break;
            }
            case CREATED: {
                Plog.v("Application State initially is CREATED");
                onAppStateChanged0(this.nativeRef, 1);
                break;
            }
            case STARTED: {
                Plog.v("Application State initially is STARTED");
                onAppStateChanged0(this.nativeRef, 7);
                break;
            }
            case RESUMED: {
                Plog.v("Application State initially is RESUMED");
                onAppStateChanged0(this.nativeRef, 2);
            }
        }

        // Pushes an initial battery reading so native code has a value before any receiver
        // callback.
        onBatteryChange(BatteryUtils.obtainBatteryInfo(context));

        // Posted rather than run inline; because stopped is checked again, a stop that runs first
        // prevents the registration.
        executor.runOnUiThread(() -> {
            if (!stopped) {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            }
        });
        BatteryLevelChangeReceiver.getInstance().addListener(context, this);
    }

    @Override
    public final void stop() {
        if (!PointrExecutor.Companion.isUiThread()) {
            executor.runOnUiThread(this::stop);
            return;
        }

        // Removal and the flag change happen together on the UI thread, so a pending registration
        // posted by start sees stopped and skips.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        BatteryLevelChangeReceiver.getInstance().removeListener(context, this);
        stopped = true;
    }

    @Override
    protected native CppSharedPtr a(CppSharedPtr nativeRef, AppStateManager.Listener listener);

    private native int getAppState0(CppSharedPtr nativeRef);

    private native void onAppStateChanged0(CppSharedPtr nativeRef, int state);

    private native void onBatteryLevelChanged0(CppSharedPtr nativeRef, float level);

    private native void onChargingStatusChanged0(CppSharedPtr nativeRef, int state);

    @Override
    protected native void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerRef);
}
