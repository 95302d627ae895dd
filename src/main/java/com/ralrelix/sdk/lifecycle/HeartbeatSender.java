package com.ralrelix.sdk.lifecycle;

import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.rest.PutCall;
import com.ralrelix.sdk.rest.RestClient;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.util.Clock;

/**
 * Tells the server once a day that this registered installation is still in use (PUT on the user's
 * "heartbeat"; the path is this build's own, the tree names none).
 */
public final class HeartbeatSender extends AbstractJob {

    public static final long INTERVAL = 24 * 60 * 60 * 1000L;

    public final RestClient client;
    public final UrlBuilder urls;

    public HeartbeatSender(JobManager jobManager, Clock clock, RestClient client, UrlBuilder urls) {
        super(jobManager, clock, "HeartbeatJob");
        this.client = client;
        this.urls = urls;
    }

    @Override
    public boolean isRecurring() {
        return true;
    }

    @Override
    public boolean isNetworkRequired() {
        return true;
    }

    @Override
    public long getFetchInterval() {
        return INTERVAL;
    }

    @Override
    public void execute() {
        new PutCall(client).execute(urls.buildUserUrl("heartbeat"), null, null, null);
    }
}
