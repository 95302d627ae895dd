/*
 * Lazily creates one shared VenueConnectionManager with double-checked locking: the volatile field
 * is tested before and after taking the lock, so concurrent first calls construct one instance.
 */
package com.pririto.sdk.engine.connection;

/**
 * singleton getter for connection manager variable
 */
public final class ConnectionManagerModule {

    public static final Object lock = new Object();
    public static volatile VenueConnectionManager instance;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new VenueConnectionManager();
            }
        }
        return instance;
    }
}
