/*
 * Bundles the URL provider, client handle and location config that configuration jobs need. It
 * also holds a static logger, which other classes in this package use for error and debug output.
 */
package com.ralrelix.sdk.configuration;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.storage.LocationConfig;

public final class JobState {

    public static final ComponentLogger logger =
            new ComponentLogger(JobState.class.getName());

    public UrlProvider requester;

    public ClientHandle scheduler;

    public LocationConfig settings;

    public JobState(UrlProvider requester, LocationConfig settings, ClientHandle scheduler) {
        this.requester = requester;
        this.scheduler = scheduler;
        this.settings = settings;
    }
}
