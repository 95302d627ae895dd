/*
 * Holds the location provider source, the session context and an Event2 in final fields, so that
 * they travel together into a LocationFetcher.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.location.LocationProviderSource;
import com.ralrelix.sdk.session.SessionContext;

public final class LocationFetcherBundle {

    public final LocationProviderSource provider;
    public final SessionContext store;
    public final Event2 scheduler;

    public LocationFetcherBundle(LocationProviderSource provider, SessionContext store, Event2 scheduler)
    {
        this.provider = provider;
        this.store = store;
        this.scheduler = scheduler;
    }
}
