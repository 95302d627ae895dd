/*
 * Lazily builds one shared DefaultGeofenceManager. The volatile field and the second null check
 * under the lock keep concurrent first calls from creating two instances.
 */
package com.pririto.sdk.engine.location;

public class GeofenceManagerModule {

    public static final Object lock = new Object();

    public static volatile DefaultGeofenceManager instance;

    public static GeofenceManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new DefaultGeofenceManager();
            }
        }
        return instance;
    }
}
