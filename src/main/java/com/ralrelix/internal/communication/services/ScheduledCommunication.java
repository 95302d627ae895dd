/*
 * Mutable record that pairs a communication id and its triggering place event with the time the
 * communication is due. The id is set only by the constructor and has no setter.
 */
package com.ralrelix.internal.communication.services;

import com.ralrelix.internal.location.services.InternalPlaceEvent;

/**
 * A communication held back for its delay: which communication, for which place event, and when it is due.
 */
public class ScheduledCommunication {

    private String id;
    private String communicationId;
    private InternalPlaceEvent placeEvent;
    /**
     * Stored as given; whoever fills it picks the clock and the unit.
     */
    private long scheduledTime;

    /**
     * Leaves id null. Only the other constructor can give it a value.
     */
    public ScheduledCommunication() {
    }

    public ScheduledCommunication(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getCommunicationId() {
        return communicationId;
    }

    public void setCommunicationId(String communicationId) {
        this.communicationId = communicationId;
    }

    public InternalPlaceEvent getPlaceEvent() {
        return placeEvent;
    }

    public void setPlaceEvent(InternalPlaceEvent placeEvent) {
        this.placeEvent = placeEvent;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }
}
