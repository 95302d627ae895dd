package com.ralrelix.android;

import androidx.work.ExistingWorkPolicy;

import com.ralrelix.internal.orders.FetchPickupPlaceWorker;
import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.pickup.PickupComponents;
import com.ralrelix.sdk.pickup.PickupConverter;
import com.ralrelix.sdk.pickup.PickupMonitor;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Primary interface for managing {@link Pickup}s
 */
public class PickupManager {



    /**
     * All public calls delegate to this monitor, which also supplies the WorkManager used for the
     * place fetch.
     */
    private final PickupMonitor centralPickupManager;

    /**
     * The reason to stop a pickup See {@link PickupManager#stopMonitoringPickupWithReason(String, PickupCompletionReason) }
     */
    public enum PickupCompletionReason {
        /**
         * Explicitly fulfilled
         */
        FULFILLED,
        /**
         * Explicitly aborted
         */
        ABORTED,
        /**
         * This is a catch-all reason
         */
        OTHER
    }

    public PickupManager(PickupComponents pickupComponents) {
        this.centralPickupManager = pickupComponents.getPickupManager();
    }

    private static PickupManager instance;

    /**
     * Call this to get a singleton instance of the PickupManager
     */
    public static synchronized PickupManager getInstance() {
        // Lazily built on first call; the synchronized method keeps two threads from creating
        // separate managers.
        if (instance == null) {
            instance = new PickupManager(SdkComponents.getInstance().getPickupComponents());
        }
        return instance;
    }

    /**
     * Creates a pickup request with the given request parameters
     * @param pickupRequest which has been constructed with desired pickup parameters
     * @return the pickupUuid of the pickup that has been created
     */
    public String createPickup(PickupRequest  pickupRequest) {
        // Only the request is checked here; PickupRequest.build already rejected a null place uuid
        // and null attribute keys.
        Objects.requireNonNull(pickupRequest, "pickupRequest may not be null");
        InternalPickup pickup = new InternalPickup();
        // A fresh random UUID per call, so two identical requests still create two distinct
        // pickups.
        pickup.setPickupUuid(UUID.randomUUID().toString());
        pickup.setCustomerId(pickupRequest.getCustomerId());
        // The pickup starts OPEN before the place is known; it is saved and emitted only after the
        // worker fetches its place.
        pickup.setAndEnqueueState(Pickup.State.OPEN);
        pickup.setAttributes(pickupRequest.getAttributes());
        pickup.setPlaceUuid(pickupRequest.getPlaceUuid());
        // the place is fetched in the background, one job per pickup
        centralPickupManager.workManager.enqueueUniqueWork(pickup.getPickupUuid(), ExistingWorkPolicy.KEEP,
                FetchPickupPlaceWorker.buildRequest(pickup));
        // Returned before the background fetch runs, so the pickup may not yet be findable through
        // getPickup or getOpenPickups.
        return pickup.getPickupUuid();
    }

    /**
     * Gets currently open pickups to be handled
     *
     * @return the pending {@link Pickup}'s
     */
    public List<Pickup> getOpenPickups() {
        return centralPickupManager.getPickups();
    }

    /**
     * Retrieves the pickup with the given pickup uuid
     * @param pickupUuid the uuid of the pickup to look up
     * @return the matching pickup
     */
    public Pickup getPickup(String pickupUuid){
        // The uuid is passed through unchecked, unlike the other methods that take one.
        return PickupConverter.toPickup(centralPickupManager.findPickup(pickupUuid));
    }

    /**
     * Marks whether the user is waiting for the items that are in the given pickup
     * @param pickupUuid the pickup which the user is waiting for
     * @param isAwaiting a boolean indicating whether the user is present to be awaiting for the items in a pickup or not
     */
    public void setUserAwaitingItemForPickup(final String pickupUuid, boolean isAwaiting) {
        Objects.requireNonNull(pickupUuid, "pickupUuid may not be null");
        centralPickupManager.setAwaiting(pickupUuid, isAwaiting);
    }

    /**
     * Starts monitoring the given pickup
     * @param pickupUuid the pickup to listen for updates
     */
    public void startMonitoringPickup(final String pickupUuid) {
        Objects.requireNonNull(pickupUuid, "pickupUuid may not be null");
        centralPickupManager.startPickup(pickupUuid);
    }

    /**
     * Stops monitoring a pickup, once it is no longer needed
     *
     * @param pickupUuid the pickup which is to be stopped being monitored
     * @param completionReason the reason the order is being completed
     */
    public void stopMonitoringPickupWithReason(final String pickupUuid, PickupCompletionReason completionReason) {
        Objects.requireNonNull(pickupUuid, "pickupUuid may not be null");
        Objects.requireNonNull(completionReason, "completionReason may not be null");
        // Both arguments are required so that every completion carries an explicit reason.
        centralPickupManager.completePickup(pickupUuid, completionReason);
    }



}
