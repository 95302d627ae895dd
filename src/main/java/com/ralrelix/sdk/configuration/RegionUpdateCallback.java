/*
 * Handles the reply to a region update request by logging any failure at error level through the
 * shared JobState logger. Success is ignored.
 */
package com.ralrelix.sdk.configuration;

import com.ralrelix.sdk.scheduling.ResponseCallback;

public final class RegionUpdateCallback implements ResponseCallback<Void>{


    @Override
    public final void onError(int statusCode, String errorMessage) {
        JobState.logger.logger.error("Error updating region, statusCode [{}], errorMessage [{}]", statusCode, errorMessage);
    }

    @Override
    public final void onSuccess(Void resp) {

    }
}
