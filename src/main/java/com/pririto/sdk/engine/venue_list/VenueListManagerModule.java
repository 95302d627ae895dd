/*
 * Holds one lazily created VenueListFetcher. The first getInstance call builds it under lock, and
 * every later call returns that same object typed as VenueListManager.
 */
package com.pririto.sdk.engine.venue_list;

import venuelist.VenueListFetcher;

public class VenueListManagerModule {

    public static volatile VenueListFetcher instance;
    public static final Object lock = new Object();

    public static VenueListManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new VenueListFetcher();
            }
            return instance;
        }
    }
}
