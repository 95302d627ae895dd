/*
 * Coordinates stored communications: it saves fetched ones, enforces per-communication frequency
 * limits and hands communications that may be delivered to notification building. A saved copy in
 * communicationStore carries the last delivery date. isDeliveryAllowed reads that date,
 * recordDelivery updates it, and saveCommunications keeps it when the same identifier is fetched
 * again. setListener must be called before dispatchCommunications, which reads the listener's
 * observers.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.android.jobs.JobScheduler;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.sdk.communication.CommunicationStore;
import com.ralrelix.sdk.communication.DelayedCommunicationJob;
import com.ralrelix.sdk.device.NotificationStatusChecker;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.BreadcrumbStore;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeoutException;

public final class CommunicationManager {

    public static final SdkLogger logger = new SdkLogger(CommunicationManager.class.getName());

    public static final ComponentLogger errorLogger = new ComponentLogger(CommunicationManager.class.getName());

    public DelayedCommunicationJob deliveryStore;
    /**
     * The listener is dereferenced without a null check in dispatchCommunications.
     */
    public PlaceEventHandler listener;
    public CommunicationStore communicationStore;
    public ScheduledCommunicationStore scheduledStore;
    public JobScheduler jobScheduler;
    public final NotificationPoster callbackRegistry;
    public NotificationStatusChecker timer;

    public CommunicationManager(CommunicationStore communicationStore, ScheduledCommunicationStore scheduledStore, JobScheduler jobScheduler, NotificationPoster callbackRegistry, NotificationStatusChecker timer) {
        this.communicationStore = communicationStore;
        this.scheduledStore = scheduledStore;
        this.jobScheduler = jobScheduler;
        this.callbackRegistry = callbackRegistry;
        this.timer = timer;
    }

    public final void setListener(PlaceEventHandler listener) {
        this.listener = listener;
    }

    /**
     * The communication must already be stored, for example by saveCommunications, or the reload
     * returns an object that is then dereferenced.
     */
    public final void recordDelivery(InternalCommunication c) throws IOException {

        // reload from the store
        InternalCommunication communication = (InternalCommunication) communicationStore.get(c.getIdentifier());

        communication.setDeliveryDate(System.currentTimeMillis());
        communicationStore.update(communication);
    }

    public final void setDeliveryStore(DelayedCommunicationJob deliveryStore) {
        this.deliveryStore = deliveryStore;
    }

    public final void saveCommunications(List<InternalCommunication> communications) {

        try {
            // All writes go through one edit session, which is always closed, even when a write
            // throws.
            BreadcrumbStore.EditorSession edit = this.communicationStore.beginEdit();
            try {
                for (InternalCommunication received : communications) {

                    // keep the delivery date of an already stored communication
                    InternalCommunication existing = (InternalCommunication) this.communicationStore.get(received.getIdentifier());
                    if (existing == null) {
                        this.communicationStore.write(edit, received);
                    } else {
                        // Reusing the stored delivery date keeps frequency limiting in effect when
                        // the server returns the same communication again.
                        received.setDeliveryDate(existing.getDeliveryDate());
                        this.communicationStore.write(edit, received);
                    }
                }
            } finally {
                edit.close();
            }

        } catch (IOException e) {
            // communications are not persisted on failure
            throw new RuntimeException(e);
        }
    }

    /**
     * The last delivery date comes from the stored copy, while the limit comes from the incoming
     * object. For example, with a 2 h limit the threshold is 7200 s: a delivery 3 h ago gives
     * 10800 > 7200 and is allowed, while one 1 h ago is refused.
     */
    public final boolean isDeliveryAllowed(InternalCommunication unconfirmed) {

        // reload from the store
        InternalCommunication c = (InternalCommunication) communicationStore.get(unconfirmed.getIdentifier());

        long deliveryDate = c.getDeliveryDate();
        long now = System.currentTimeMillis();
        long elapsedSeconds = (now - deliveryDate) / 1000L;

        long limitSeconds = unconfirmed.getFrequencyLimitInHours() * 3600L; // check against incoming value
        // A limit of zero means unlimited. An elapsed time exactly equal to the limit is still
        // refused.
        if (limitSeconds == 0L || elapsedSeconds > limitSeconds) {
            return true;
        } else {
            return false;
        }
    }

    public final void dispatchCommunications(List<InternalCommunication> valid, InternalPlaceEvent placeEvent) {

        // process the results
        if (Boolean.TRUE.equals(timer.isNotificationsEnabled())) {
            // The same random id is passed to both building and posting, so the two steps refer to
            // one incident.
            int incidentID = new Random().nextInt();
            PlaceEventHandler handler = this.listener;
            List<NotificationEntry> newCommunications;
            try {
                newCommunications = handler.placeObservers.buildNotifications(valid, placeEvent, incidentID);
            } catch (InterruptedException e) {
                // An interrupted or timed-out build posts nothing.
                newCommunications = null;
            } catch (TimeoutException e) {
                newCommunications = null;
            }
            if (newCommunications != null && !newCommunications.isEmpty()) {
                callbackRegistry.postNotifications(newCommunications, incidentID);
            }
        }
    }

}
