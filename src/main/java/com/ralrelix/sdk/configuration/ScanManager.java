/*
 * Runs as a recurring job that posts the user's consents to the configuration endpoint. When the
 * stored location config allows region detection, it also sends a region update carrying the
 * device's channel id. The configuration reply goes to a callback together with a blocking result,
 * and execute waits on that result only after the region update has been sent. The interval
 * between runs comes from the stored config.
 */
package com.ralrelix.sdk.configuration;

import com.ralrelix.android.DeviceAttributesManager;
import com.ralrelix.internal.configuration.ConfigRequest;
import com.ralrelix.internal.location.RegionDetectionRequest;
import com.ralrelix.protocol.ApplicationConfiguration;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.rest.JsonPostClient;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.PutCall;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.services2.BlockingResult;

/**
 * Fetches the application configuration and, when region detection is allowed,
 * sends a region update.
 */
public final class ScanManager extends AbstractJob{

    public JobState state;

    public LocationConfig config;

    public ScanManager(JobManager jobManager, Clock clock, JobState state, LocationConfig config) {
        super(jobManager, clock, "ApplicationConfigurationJob");
        this.state = state;
        this.config = config;
    }

    @Override
    public final boolean isRecurring() {
        return true;
    }

    @Override
    public final void execute() throws Exception {
        BlockingResult<ApplicationConfiguration> result = new BlockingResult<>();
        // base URL without its last character, followed by the configuration path
        UrlBuilder urlBuilder = (UrlBuilder) state.requester;
        StringBuilder builder = new StringBuilder();
        builder.append(urlBuilder.persistence.getApiUrl());
        // Removes the base URL's last character, so "api/" becomes "api"; an empty base URL gives
        // a start of -1, and replace throws.
        builder.replace(urlBuilder.persistence.getApiUrl().length() - 1, urlBuilder.persistence.getApiUrl().length(), "");
        urlBuilder.appendPath(builder, new String[]{"v10/application/configuration"});
        String url = builder.toString();
        PostCall<ApplicationConfiguration> call =
                new PostCall<>(state.scheduler);
        // Set consents request data
        ConfigRequest configurationRequest = new ConfigRequest();
        configurationRequest.setConsents(SdkComponents.getInstance().privacyProcessor.getConsents());
        call.send(url, configurationRequest, ApplicationConfiguration.class, new ConfigResponseCallback(state, result));

        // update region data
        LocationConfig config = state.settings;
        config.refresh();
        // The flag defaults to false when it is not set, which skips the region update entirely.
        if (config.getBoolean(config.config.getAllowRegionDetection(), false)) {
            String regionUpdateUrl = ((UrlBuilder) state.requester).buildRootUrl(new String[]{"region/update"});
            JsonPostClient<Void> regionCall = new PutCall(state.scheduler);
            RegionDetectionRequest request = new RegionDetectionRequest();
            request.setHomeLocation(new RegionDetectionRequest.HomeLocation());
            request.setLastKnownLocation(new RegionDetectionRequest.LastKnownLocation());
            config = state.settings;
            config.refresh();
            // Read again after a second refresh; inside this branch it was just true, so false is
            // sent only if the stored value changed in between.
            request.setPermissionGranted(config.getBoolean(config.config.getAllowRegionDetection(), false));
            String channelId = DeviceAttributesManager.getInstance().getDeviceAttribute("ua.channel.id");
            request.setAndroidChannel(channelId);
            JobState.logger.logger.debug("Android Channel ID: {}", channelId);
            // No response type is given, and the callback only logs errors.
            regionCall.send(regionUpdateUrl, request , null,new RegionUpdateCallback());
        }
        result.await();

    }

    @Override
    public final long getFetchInterval() {
        config.refresh();
        // Falls back to 28,800,000 ms, that is 8 hours, when no interval is stored.
        return config.longOrDefault(config.config.getConfigFetchIntervalInMillis(), 28800000l);
    }
}
