/*
 * Handles the outcome of a place update request. On success the result is expected to be a List.
 * On failure a warning is logged with the error message but without the numeric code.
 */
package com.ralrelix.sdk.places2;

import com.ralrelix.android.PlaceManager;
import com.ralrelix.sdk.scheduling.ResponseCallback;

import java.util.List;

public final class PlaceUpdateCallback implements ResponseCallback {

    @Override
    public final void onSuccess(Object results) {
        List places = (List) results;
        PlaceManager.log.getClass();
    }

    @Override
    public final void onError(int code, String message) {
        Object[] args = new Object[1];
        args[0] = message;
        PlaceManager.componentLog.logger.warn("Failed to update places: {}", args);
    }
}
