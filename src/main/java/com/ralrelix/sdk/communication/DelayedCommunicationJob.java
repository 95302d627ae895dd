/*
 * Periodic job that releases scheduled communications once their time has come. execute takes
 * every entry whose scheduled time is at or before the clock's now out of the scheduled store. It
 * resolves each entry to its full communication through the manager's communication store and
 * keeps those the manager allows. It then records each delivery and dispatches the kept
 * communications grouped by place event. getNextScheduledTime reports the earliest time still
 * waiting, so the job can run again at that time.
 */
package com.ralrelix.sdk.communication;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.sdk.communication2.CommunicationManager;
import com.ralrelix.sdk.communication2.ScheduledCommunicationStore;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.logging.SdkLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DelayedCommunicationJob extends AbstractJob {

    public static final SdkLogger log = new SdkLogger(DelayedCommunicationJob.class.getName());


    public ScheduledCommunicationStore store;
    public CommunicationManager sender;

    public DelayedCommunicationJob(JobManager jobManager, Clock clock, ScheduledCommunicationStore store, CommunicationManager sender) {
        super(jobManager, clock, "DELAYED_COMMUNICATION_JOB", 5000);
        this.store = store;
        this.sender = sender;
    }

    @Override
    public final void execute() throws Exception {

        //Check and process scheduled communications
        ArrayList<ScheduledCommunication> communicationList = new ArrayList<ScheduledCommunication>();

        // An entry is removed as soon as it is found due, so it leaves the schedule even if it is
        // later dropped as missing or not allowed.
        Iterator<ScheduledCommunication> iterator = store.iterate();
        while (iterator.hasNext()) {
            ScheduledCommunication communication = iterator.next();
            if (communication.getScheduledTime() <= clock.now()) {
                communicationList.add(communication);

                //Remove the communication from the store
                store.remove(communication.getId());
            }
        }

        //Send the communications if they exist
        if (communicationList.size() > 0) {
            // Insertion order is kept, so groups are dispatched in the order their first
            // communication was met; a null place event is an allowed key.
            LinkedHashMap<InternalPlaceEvent, ArrayList<InternalCommunication>> deliverableByEvent = new LinkedHashMap<InternalPlaceEvent, ArrayList<InternalCommunication>>();
            InternalPlaceEvent placeEvent = null;
            for (ScheduledCommunication communication : communicationList) {
                String communicationId = communication.getCommunicationId();
                placeEvent = communication.getPlaceEvent();
                InternalCommunication internalCommunication = (InternalCommunication) sender.communicationStore.get(communicationId);
                // A communication id that no longer resolves, or a communication the manager
                // refuses, is skipped without logging.
                if (internalCommunication != null && sender.isDeliveryAllowed(internalCommunication)) {
                    ArrayList<InternalCommunication> deliverable = deliverableByEvent.get(placeEvent);
                    if (deliverable == null) {
                        deliverable = new ArrayList<InternalCommunication>();
                        deliverableByEvent.put(placeEvent, deliverable);
                    }
                    deliverable.add(internalCommunication);
                    // The communication is already in its group, so a failure to record the
                    // delivery is only logged and the communication is still dispatched.
                    try {
                        sender.recordDelivery(internalCommunication);
                    } catch (IOException e) {
                        CommunicationManager.errorLogger.logger.error("Unable to limit communication {}",
                                new Object[]{internalCommunication.getIdentifier()});
                    }
                }
            }
            // One dispatch call is made per place event; for example, three due items for events
            // A, B, A give two calls, one for A with two communications and one for B with one.
            for (Map.Entry<InternalPlaceEvent, ArrayList<InternalCommunication>> entry : deliverableByEvent.entrySet()) {
                sender.dispatchCommunications(entry.getValue(), entry.getKey());
            }
        }


    }

    @Override
    public final long getNextScheduledTime() {

        //Get the smallest schedule time. If no communications in store, the schedule time stays at half of the maximum value.
        long nextScheduledTime = 4611686018427387903L;
        // If iteration throws, the minimum found so far is returned; for example, scheduled times
        // 3000 and 1500 give 1500.
        try {
            Iterator<ScheduledCommunication> iterator = store.iterate();
            while (iterator.hasNext()) {
                nextScheduledTime = Math.min(nextScheduledTime, iterator.next().getScheduledTime());
            }
        } catch (IOException e) {
            log.w().e(e).log("Could not get scheduled communications scheduled time");
        }
        return nextScheduledTime;
    }

    public final long getPriority() {
        return 0;
    }
}
