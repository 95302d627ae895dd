/*
 * Completes a configuration fetch by passing the server's answer to a BlockingResult that a
 * waiting caller reads. On success the configuration is first saved under
 * Application_Configuration and the settings are refreshed, and only then is the result released.
 */
package com.ralrelix.sdk.configuration;

import com.ralrelix.protocol.ApplicationConfiguration;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.services2.BlockingResult;

/**
 * Stores the fetched application configuration and releases the waiting job.
 */
public final class ConfigResponseCallback implements ResponseCallback<ApplicationConfiguration> {

    public final JobState state;
    public final BlockingResult<ApplicationConfiguration> result;

    public ConfigResponseCallback(JobState state, BlockingResult<ApplicationConfiguration> result) {
        this.state = state;
        this.result = result;
    }

    @Override
    public void onError(int statusCode, String errorMessage) {
        // Errors are logged and passed on only; the stored configuration stays as it was.
        JobState.logger.logger.error("Error fetching configuration, statusCode [{}], errorMessage {}", statusCode, errorMessage);
        result.onError(statusCode, errorMessage);
    }

    @Override
    public void onSuccess(ApplicationConfiguration configuration) {
        // Storing and refreshing come before result.onSuccess, so the waiting job already sees the
        // new settings when it wakes.
        state.settings.store.put("Application_Configuration", configuration);
        state.settings.refresh();
        result.onSuccess(configuration);
    }
}
