/*
 * Fetches the place of a newly created pickup from the orders server in the background, then saves
 * both the place and the pickup and emits the pickup. buildRequest packs the pickup into the work
 * request's input data, and doWork unpacks it, performs the GET and maps the outcome to a Result.
 * HTTP errors go through resultForException, which here stops on 404 and otherwise follows the
 * base class rules.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import com.ralrelix.sdk.http.ClientException;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.pickup.PickupPlaceStore;
import com.ralrelix.sdk.pickup.PickupStore;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.GetCall;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.util.StringBuilders;

import java.io.IOException;
import java.net.HttpURLConnection;

public class FetchPickupPlaceWorker extends AbstractPickupWorker {
    private final static SdkLogger privateLogger = new SdkLogger(FetchPickupPlaceWorker.class.getName());

    /**
     * Added to every request from buildRequest, so the queued fetch jobs can be found or cancelled
     * by this tag through WorkManager.
     */
    public static String WORKER_TAG = "FETCH_PLACE";
    private final PickupPlaceStore pickupPlaceRepository;
    private final PickupStore pickupRepository;
    private final GetCall<PickupPlace> getWorker;
    private final UrlProvider urlBuilder;

    public FetchPickupPlaceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        ClientHandle clientHandle = SdkComponents.getInstance().restClient;
        this.getWorker = new GetCall<>(clientHandle);
        this.pickupPlaceRepository = SdkComponents.getInstance().getPickupComponents().getPlaceStore();
        this.pickupRepository = SdkComponents.getInstance().getPickupComponents().getPickupStore();
        this.urlBuilder = SdkComponents.getInstance().urlBuilder;
    }

    public static OneTimeWorkRequest buildRequest(final InternalPickup pickup) {
        // The job waits until a network connection is available before it runs.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();
        return new OneTimeWorkRequest.Builder(FetchPickupPlaceWorker.class)
                .setInputData(pickup.asData())
                .setConstraints(constraints)
                .addTag(WORKER_TAG)
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        privateLogger.d(this.getId() + ": Worker beginning");
        InternalPickup pickup = InternalPickup.fromData(this.getInputData());
        // Input data that does not decode to a pickup would be the same on every retry, so the
        // work fails at once and emits an error with no pickup.
        if (pickup == null) {
            emitError(null, "Unable to fetch place for pickup");
            return failure("No input pickup found in job " + this.getId());
        }
        try {
            // Builds the orders URL from the fixed segment v1/pickups/places and the pickup's
            // place UUID.
            String url = ((UrlBuilder) urlBuilder).buildOrdersUrl(new String[]{"v1/pickups/places",
                pickup.getPlaceUuid()});
            PickupPlace place = getWorker.get(url, null, PickupPlace.class);
            // A null body is not retried: the pickup gets an error and the work fails.
            if (place != null) {
                // The place is stored before the pickup, and the pickup is emitted only after both
                // puts have returned.
                this.pickupPlaceRepository.put(place);
                this.pickupRepository.put(pickup);
                emitPickup(pickup);
                return success(pickup);
            } else {
                emitError(pickup, "Unable to fetch place for pickup");
                return failure("Received invalid response for pickup place");
            }
        } catch (ClientException e) {
            // The client exception's status code and body are wrapped in a RestException so the
            // same status rules apply to both kinds of error.
            return resultForException(pickup, new RestException(e.statusCode, e.body));
        } catch (RestException e) {
            return resultForException(pickup, e);
        } catch (IOException e) {
            return resultForException(pickup, e);
        } finally {
            privateLogger.d(this.getId() + ": Worker complete");
        }
    }

    @Override
    public Result resultForException(InternalPickup pickup, RestException e) {
        // A 404 means the place UUID is unknown, so the work fails instead of retrying; a 503, for
        // example, still reaches the base class and is retried.
        if (e.statusCode == HttpURLConnection.HTTP_NOT_FOUND) { // HTTP 404
            // resource not found, will never succeed
            emitError(pickup, StringBuilders.newBuilder("Pickup requested with invalid UUID: '")
                    .append(pickup.getPlaceUuid())
                    .append("'")
                    .toString());
            return failure(StringBuilders.newBuilder("Pickup Place not found: ")
                    .append(pickup.getPlaceUuid())
                    .toString());
        } else {
            return super.resultForException(pickup, e);
        }
    }
}
