/*
 * Finishes handling a fetched set of communications for one place event. The caller first hands
 * out one CompletableResult per filter through newCallback. processCommunications then waits for
 * every filter and narrows the shared list in place to the communications that each non-null
 * result contains. Delayed communications go to the scheduled store, each followed by a job
 * scheduling call. The rest pass the manager's frequency check, get their delivery recorded and
 * are dispatched together. All callbacks must exist before processCommunications runs, and the
 * list must support removal.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.sdk.device.CompletableResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CommunicationProcessor {

    public InternalPlaceEvent placeEvent;
    public List<InternalCommunication> communications;
    public CommunicationManager manager;
    /**
     * Each entry is a filter result that processCommunications waits for.
     */
    public ArrayList<CompletableResult<Collection<InternalCommunication>>> callbacks = new ArrayList<CompletableResult<Collection<InternalCommunication>>>();

    public CommunicationProcessor(CommunicationManager manager, List<InternalCommunication> communications, InternalPlaceEvent event) {
        this.manager = manager;
        this.communications = communications;
        this.placeEvent = event;
    }

    public final CompletableResult<Collection<InternalCommunication>> newCallback() {
        CompletableResult<Collection<InternalCommunication>> callback = new CompletableResult<Collection<InternalCommunication>>();
        callbacks.add(callback);
        return callback;

    }

    public final void processCommunications() throws InterruptedException, TimeoutException {

        // keep only the communications returned by every filter callback
        for (CompletableResult<Collection<InternalCommunication>> callback : callbacks) {
            // Each result is waited for for up to 15000 ms in turn. A timeout throws and aborts
            // the whole run, so nothing is scheduled or delivered.
            Collection<InternalCommunication> filteredResults = callback.get(15000L, TimeUnit.MILLISECONDS);
            // A null result means the filter kept everything.
            if (filteredResults != null) {
                for (ListIterator<InternalCommunication> iter = communications.listIterator(); iter.hasNext(); ) {
                    InternalCommunication c = iter.next();
                    // Membership uses the collection's contains, so it depends on how
                    // InternalCommunication defines equality.
                    if (!filteredResults.contains(c)) {
                        iter.remove();
                    }
                }
            }
        }

        // decide which to schedule and which to deliver
        ArrayList<InternalCommunication> immediate = new ArrayList<InternalCommunication>();
        for (InternalCommunication communication : communications) {
            if (communication != null) {
                if (communication.getDelayInSeconds() != 0L) {
                    // The id starts with the place UUID so that ContentDescriptorCallback can find
                    // this place's schedules by prefix. Without a place event, the id is a bare
                    // random UUID.
                    ScheduledCommunication scheduled = new ScheduledCommunication(placeEvent != null
                            ? placeEvent.getPlaceUuid() + "_" + UUID.randomUUID().toString() : UUID.randomUUID().toString());
                    scheduled.setCommunicationId(communication.getIdentifier());
                    scheduled.setPlaceEvent(placeEvent);
                    long delaySeconds = communication.getDelayInSeconds();

                    // the delay counts from the time of the triggering event
                    long baseTime;
                    // Arrivals count from the arrival time and departures from the departure time.
                    // Anything else counts from now.
                    if (placeEvent == null) {
                        baseTime = System.currentTimeMillis();
                    } else if (placeEvent.getEventType() == InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT) {
                        baseTime = placeEvent.getArrivalTimeMillis();
                    } else if (placeEvent.getEventType() == InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT) {
                        baseTime = placeEvent.getDepartureTimeMillis();
                    } else {
                        baseTime = System.currentTimeMillis();
                    }
                    // For example, a departure at 1000000 ms with a delay of 600 s gives 600000 +
                    // 1000000 = 1600000 ms.
                    scheduled.setScheduledTime(delaySeconds * 1000L + baseTime);
                    try {
                        manager.scheduledStore.put(scheduled);
                        manager.jobScheduler.schedule();
                        continue;
                    } catch (IOException e) {
                        CommunicationManager.errorLogger.logger.error("Unable to schedule communication {}", new Object[]{communication.getIdentifier()});
                        // A communication that fails to be stored is dropped, not delivered
                        // immediately.
                        continue;
                    }
                }
            }
            immediate.add(communication);
        }

        if (!immediate.isEmpty()) {
            ArrayList<InternalCommunication> allowed = new ArrayList<InternalCommunication>();
            for (InternalCommunication communication : immediate) {
                // Communications refused by the frequency limit are left out silently.
                if (manager.isDeliveryAllowed(communication)) {
                    allowed.add(communication);
                    try {
                        // A failure to record the delivery is only logged, and the communication
                        // is still dispatched.
                        manager.recordDelivery(communication);
                    } catch (IOException e) {
                        CommunicationManager.errorLogger.logger.error("Unable to limit communication {}", new Object[]{communication.getIdentifier()});
                    }
                }
            }
            manager.dispatchCommunications(allowed, placeEvent);
        }

    }

}
