/*
 * Wires the pickup classes together: each getter builds its object on first call and passes this
 * registry, so constructors pull their own dependencies. PickupMonitor's constructor asks for the
 * location monitor and the location listener, and LocationMonitor asks for the pickup store and
 * listener, so building the monitor creates the rest.
 */
package com.ralrelix.sdk.pickup;

import android.content.Context;

import androidx.work.WorkManager;

/**
 * Registry holding the pickup components as lazily created singletons.
 */
public final class PickupComponents {
    public final Context context;
    public final WorkManager workManager;

    public PickupMonitor pickupManager;
    public LocationMonitor locationMonitor;
    public PickupLocationListener locationSource;
    public PickupPlaceStore placeStore;
    public PickupStore pickupStore;
    public PickupStateMachine stateMachine;

    /**
     * The WorkManager is fetched eagerly, while every other component waits for its getter.
     */
    public PickupComponents(Context context) {
        this.context = context;
        this.workManager = WorkManager.getInstance(context);
    }

    public PickupMonitor getPickupManager() {
        if (pickupManager == null) {
            pickupManager = new PickupMonitor(context, this);
        }

        return pickupManager;
    }

    public LocationMonitor getLocationMonitor() {
        if (locationMonitor == null) {
            locationMonitor = new LocationMonitor(context, this);
        }

        return locationMonitor;
    }

    public LocationConsumer getLocationSource() {
        if (locationSource == null) {
            // The listener is given the same store instances as the rest of the registry, so it
            // reads the same stored pickups and places as the monitor.
            locationSource = new PickupLocationListener(getPickupStore(), getPlaceStore());
        }

        return locationSource;
    }

    public PickupPlaceStore getPlaceStore() {
        if (placeStore == null) {
            // Places and pickups are kept in separate private preference files, each backing
            // exactly one store.
            placeStore = new PickupPlaceStore(context.getSharedPreferences("PICKUP_PLACES", Context.MODE_PRIVATE));
        }

        return placeStore;
    }

    public PickupStore getPickupStore() {
        if (pickupStore == null) {
            pickupStore = new PickupStore(context.getSharedPreferences("MONITORED_PICKUPS", Context.MODE_PRIVATE));
        }
        return pickupStore;
    }

    public PickupStateMachine getStateMachine() {
        if (stateMachine == null) {
            stateMachine = new PickupStateMachine();
        }
        return stateMachine;
    }

    public WorkManager getWorkManager() {
        return workManager;
    }
}
