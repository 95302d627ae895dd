/*
 * Base class for the pickup WorkManager workers: the constructor initializes the SDK and takes the
 * shared PickupMonitor, and subclasses use the helpers to report a pickup or an error through
 * OnTheWayService and to turn each outcome into a logged Result. Exceptions are mapped to retry or
 * failure by their kind and HTTP status.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrelix.android.OnTheWayService;
import com.ralrelix.proguard.Keep;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.pickup.PickupMonitor;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.util.StringBuilders;

import java.io.IOException;
import java.net.HttpURLConnection;

abstract class AbstractPickupWorker extends Worker implements Keep {
    private final static SdkLogger privateLogger = new SdkLogger(AbstractPickupWorker.class.getName());

    public PickupMonitor centralPickupManager;

    public AbstractPickupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Runs before the SdkComponents lookup on the next line, so the components are initialized
        // when this worker reads them.
        AppInitializer.initialize(context);
        this.centralPickupManager = SdkComponents.getInstance().getPickupComponents().getPickupManager();
    }


    // ///////////////
    //
    // Utility methods
    //
    // ///////////////


    /**
     * Emits an error for the given pickup through the OnTheWayService
     * @param pickup the pickup the error belongs to
     * @param error the error message
     */
    public void emitError(final InternalPickup pickup, String error) {
        OnTheWayService.emitError(centralPickupManager.context, pickup, error);
    }

    /**
     * Emits the given pickup through the OnTheWayService
     * @param pickup the pickup to emit
     */
    public void emitPickup(final InternalPickup pickup) {
        OnTheWayService.emitPickup(centralPickupManager.context, pickup);
    }

    /**
     * Logs the reason at error level; WorkManager does not rerun work that returns a failure
     * result.
     */
    public Result failure(String why) {
        privateLogger.e("failed: " + why);
        return Result.failure();
    }

    public Result resultForException(InternalPickup pickup, RestException e) {
        // Statuses 500 through 599 are treated as temporary and retried without emitting an error;
        // for example 503 gives Result.retry(), while 400 emits "Failed to communicate with
        // server" and gives Result.failure().
        if (e.statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR && e.statusCode < 600) {
            // server error 5xx
            return retry(StringBuilders.newBuilder("received HTTP ")
                    .append(e.statusCode)
                    .toString());
        } else {
            emitError(pickup, "Failed to communicate with server");
            return failure(StringBuilders.newBuilder("received HTTP ")
                    .append(e.statusCode)
                    .toString());
        }
    }

    public Result resultForException(InternalPickup pickup, IOException e) {
        // IO errors are always retried here and never emitted as an error to the listener.
        privateLogger.w("Error persisting Pickup " + pickup.getPickupUuid(), e);
        return retry("Error persisting Pickup " + pickup.getPickupUuid());
    }

    public Result retry(String why) {
        privateLogger.w("retry: " + why);
        return Result.retry();
    }

    public Result success(InternalPickup pickup) {
        privateLogger.d("success: " + pickup.getPickupUuid());
        return Result.success();
    }
}
