/*
 * Turns a MapLibre offline region status query into a single Boolean passed to the wrapped
 * function. The result is TRUE only for a non-null status that reports complete. It is FALSE for a
 * null or incomplete status, and also for any error, whose message is dropped.
 */
package com.brabevel;

import kotlin.jvm.functions.Function1;

import org.maplibre.android.offline.OfflineRegion;
import org.maplibre.android.offline.OfflineRegionStatus;

public final class OfflineRegionCallback implements OfflineRegion.OfflineRegionStatusCallback {
    final Function1 callback;

    OfflineRegionCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onStatus(OfflineRegionStatus offlineRegionStatus) {
        if (offlineRegionStatus == null || !offlineRegionStatus.isComplete()) {
            this.callback.invoke(Boolean.FALSE);
        } else {
            this.callback.invoke(Boolean.TRUE);
        }
    }

    @Override
    public void onError(String message) {
        this.callback.invoke(Boolean.FALSE);
    }
}
