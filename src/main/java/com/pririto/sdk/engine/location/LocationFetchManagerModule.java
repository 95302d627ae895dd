package com.pririto.sdk.engine.location;

public class LocationFetchManagerModule {

    public static final Object lock = new Object();

    public static volatile LocationFetchManagerImpl instance;

    /**
     * Double-checked locking, as in the other modules of this package.
     */
    public static LocationFetchManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new LocationFetchManagerImpl();
            }
        }
        return instance;
    }
}
