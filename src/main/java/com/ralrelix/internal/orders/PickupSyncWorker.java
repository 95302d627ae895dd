/*
 * A WorkManager job that uploads one pickup's queued state changes to the server, oldest first.
 * buildRequest schedules it with the pickup uuid as input, a connected-network constraint and
 * exponential backoff. doWork loads a private copy of the stored pickup. For each change at the
 * head of that copy it builds a request with the state, place, attributes and last known location,
 * and posts it to an endpoint chosen by the state. Only after a post returns does
 * dequeueChangeAndPersist remove that change from both the stored pickup and the copy. REST errors
 * are handed to resultForException, and any other exception fails the job.
 */
package com.ralrelix.internal.orders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;

import com.ralrelix.android.Pickup;
import com.ralrelix.internal.protocol.LocationUpdate;
import com.ralrelix.internal.protocol.OrderRestResponse;
import com.ralrelix.internal.protocol.PickupRestRequest;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.provider.LocationProvider;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.pickup.PickupStore;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.storage.BreadcrumbStore;
import com.ralrelix.sdk.util.StringBuilders;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PickupSyncWorker extends AbstractPickupWorker
{
    private static final SdkLogger privateLogger = new SdkLogger(PickupSyncWorker.class.getName());

    private static final String STRING_PICKUP_UUID = "STRING_PICKUP_UUID";
    /**
     * Resolved from the SdkComponents singleton when the worker is constructed, so the components
     * must already be set up by then.
     */
    private final PickupStore pickupRepository = SdkComponents.getInstance().getPickupComponents().getPickupStore();
    private final LocationProvider currentLocationProvider;
    private final UrlProvider urlBuilder;
    private final PostCall<OrderRestResponse> postWorker;

    public PickupSyncWorker(
        @NonNull final Context context,
        @NonNull final WorkerParameters workerParameters
    )
    {
        super(context, workerParameters);
        // The other dependencies come from the same singleton.
        final ClientHandle client = SdkComponents.getInstance().restClient;
        this.postWorker = new PostCall<>(client);
        this.urlBuilder = SdkComponents.getInstance().urlBuilder;
        this.currentLocationProvider = SdkComponents.getInstance().locationComponent.getLocationProvider();
    }

    public static OneTimeWorkRequest buildRequest(@NonNull final String pickupId)
    {
        // The uuid is the only input, and getPickupFromInputData reads it back under the same key.
        final Data inputData = new Data.Builder().putString(STRING_PICKUP_UUID, pickupId)
                                                 .build();
        final Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                                                                 .build();
        // Waits for a network connection and, on retry, backs off exponentially starting at 15
        // seconds.
        return new OneTimeWorkRequest.Builder(PickupSyncWorker.class)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15L, TimeUnit.SECONDS)
            .setInputData(inputData)
            .setConstraints(constraints)
            .build();
    }

    /**
     * Removes the uploaded change from both the stored pickup and the working copy in one storage
     * session. Any failure rolls the session back and is rethrown as an unchecked exception.
     */
    private void dequeueChangeAndPersist(
        @NonNull final InternalPickup workingPickup,
        @NonNull final InternalPickup.PendingStateChange changeForServer
    )
    {
        BreadcrumbStore.EditorSession session = null;
        try
        {
            session = pickupRepository.beginEdit();
            // Re-reads the stored pickup inside the session, so the queue it edits is the current
            // one rather than the copy's. If the pickup is gone, the NullPointerException lands in
            // the catch below.
            final InternalPickup realPickupFromDb = pickupRepository.get(workingPickup.getPickupUuid());
            final InternalPickup.PendingStateChange stateChangeCheckBack = realPickupFromDb.peekPendingStateChange();
            if (stateChangeCheckBack != null)
            {
                // In the timeline, pop the state we just uploaded
                realPickupFromDb.dequeuePendingStateChange();

                // Pop the uploaded state change from the working copy as well.
                workingPickup.dequeuePendingStateChange();

                pickupRepository.write(session, realPickupFromDb);
                // Closing keeps the write, while abort below discards the session. Both branches
                // remove the head from the working copy, which is what lets doWork's loop advance.
                session.close();
            }
            else // stored queue already empty; drop the change from the working copy and discard the session.
            {
                workingPickup.dequeuePendingStateChange();
                session.abort();
            }
        }
        catch (Exception e)
        {
            if (session != null)
            {
                session.abort();
            }
            // Wrapping turns any storage failure into an unchecked exception, which reaches
            // doWork's general catch and yields Result.failure().
            throw new IllegalStateException(e);
        }
    }

    private String endPointForState(
        @NonNull final Pickup.State stateToUpload,
        final String uuid
    )
    {
        // Several states share an endpoint. For example, ARRIVAL_CONFIRMED with uuid "abc" gives
        // "v1/pickups/abc/awaiting".
        switch (stateToUpload)
        {
            case OPEN:
            case ON_THE_WAY:
                return String.format("v1/pickups/%s/onTheWay", uuid);
            case ARRIVED:
                return String.format("v1/pickups/%s/arrived", uuid);
            case AWAITING:
            case ARRIVAL_CONFIRMED:
                return String.format("v1/pickups/%s/awaiting", uuid);
            case COMPLETED:
            case CANCELLED:
                return String.format("v1/pickups/%s/close", uuid);
        }
        // Reached only for a state not listed in the switch, and it yields an empty path.
        return "";
    }

    /**
     * Loads a copy of the pickup named in the input data from the repository.
     *
     * @return null if no uuid was given or the pickup was not found.
     */
    @Nullable
    private InternalPickup getPickupFromInputData()
    {
        final String pickupUuid = getInputData().getString(STRING_PICKUP_UUID);
        if (pickupUuid == null)
        {
            return null;
        }
        final InternalPickup actualPickup = pickupRepository.get(pickupUuid);
        if (actualPickup == null)
        {
            return null;
        }

        // Returns a copy, so removing queued changes during the upload does not touch the
        // repository's instance until dequeueChangeAndPersist writes it.
        return new InternalPickup(actualPickup);
    }

    private PickupRestRequest getRequestObject(
        @NonNull final InternalPickup pickupReadyForServer,
        @NonNull final InternalPickup.PendingStateChange stateChange
    )
    {
        final PickupRestRequest request = new PickupRestRequest();
        final PickupRestRequest.Pickup pickup = new PickupRestRequest.Pickup();
        pickup.setPlaceUuid(pickupReadyForServer.getPlaceUuid());
        pickup.setAttributes(pickupReadyForServer.getAttributes());
        pickup.setState(stateChange.getPendingState());

        request.setPickup(pickup);

        // Based on the pickup's current state. syncPickupStateChange later overwrites this flag
        // using the state being uploaded.
        if (pickupReadyForServer.getState() == Pickup.State.AWAITING)
        {
            request.setAwaitingItem(true);
        }

        // Location is optional, and the request carries none when no sample is known.
        final LocationSample currentKnownLocation = this.currentLocationProvider.getLastSample();
        if (currentKnownLocation != null)
        {
            final LocationUpdate locationUpdate = new LocationUpdate();
            locationUpdate.setHorizontalAccuracy(currentKnownLocation.accuracy);
            locationUpdate.setLatitude(currentKnownLocation.latitude);
            locationUpdate.setLongitude(currentKnownLocation.longitude);
            locationUpdate.setTimestamp(currentKnownLocation.timestamp);
            // The offset is in milliseconds and includes daylight saving in effect now. For
            // example, UTC+2 gives 7200000.
            final int timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            locationUpdate.setTimezoneOffset(timezoneOffset);
            request.setCurrentLocation(locationUpdate);
        }

        return request;
    }

    private void syncPickupStateChange(
        @NonNull final InternalPickup workingPickup,
        @NonNull final InternalPickup.PendingStateChange pendingStateChange
    ) throws RestException
    {
        final PickupRestRequest requestObjectToSend = getRequestObject(workingPickup, pendingStateChange);
        final String requestPath = endPointForState(
            pendingStateChange.getPendingState(),
            workingPickup.getPickupUuid()
        );
        // Requires the provider from SdkComponents to actually be a UrlBuilder, or the cast throws
        // ClassCastException.
        final String requestUrl = ((UrlBuilder) this.urlBuilder).buildOrdersUrl(new String[] {requestPath});
        // True only for AWAITING or ARRIVAL_CONFIRMED changes. An ARRIVED change sends false even
        // when the pickup's current state is AWAITING.
        requestObjectToSend.setAwaitingItem(
            pendingStateChange.getPendingState() == Pickup.State.AWAITING
                || pendingStateChange.getPendingState() == Pickup.State.ARRIVAL_CONFIRMED
        );

        // If the post throws RestException, the dequeue below is skipped and the change stays
        // queued for the next attempt.
        this.postWorker.post(requestUrl, requestObjectToSend, OrderRestResponse.class);

        // In the timeline, pop the state we just uploaded. Commit the change to the database.
        dequeueChangeAndPersist(workingPickup, pendingStateChange);
    }

    @NonNull
    @Override
    public Result doWork()
    {
        // Set after the first successful upload, so the finally block still emits progress when a
        // later change fails.
        boolean pickupSyncedSuccessfully = false;
        final InternalPickup workingPickup = getPickupFromInputData();
        if (workingPickup == null)
        {
            emitError(
                null,
                "Unable to sync pickup to server"
            );
            return failure(StringBuilders.newBuilder(
                "No input pickup found in job ").append(getId()).toString()
            );
        }

        try
        {
            // Each pass removes the head of the working copy's queue, so the loop ends once the
            // copy has nothing left to send.
            InternalPickup.PendingStateChange pendingStateChange = workingPickup.peekPendingStateChange();
            while (pendingStateChange != null)
            {
                syncPickupStateChange(workingPickup, pendingStateChange);
                pickupSyncedSuccessfully = true;
                pendingStateChange = workingPickup.peekPendingStateChange();
            }
        }
        catch (RestException e)
        {
            // The working copy still holds the failed change at its head, and resultForException
            // decides the outcome.
            return resultForException(workingPickup, e);
        }
        catch (Exception e)
        {
            // Storage errors from dequeueChangeAndPersist end up here.
            return Result.failure();
        }
        finally
        {
            if (pickupSyncedSuccessfully)
            {
                // Emitted on every exit path, including failures, as long as at least one change
                // was uploaded.
                emitPickup(workingPickup);
            }
        }
        return success(workingPickup);
    }
}
