/*
 * Creates analytics ClientEvents that describe a communication, and keeps an analytics id for each
 * installation in the AppConfig store. createEvent fills in three attributes: the communication's
 * identifier, its trigger type mapped to a UserContextEventType, and the analytics id from
 * getAnalyticsId.
 */
package com.ralrelix.sdk.analytics;

import com.qsl.faar.protocol.UserContextEventType;
import com.qsl.faar.protocol.analytics.AttributeType;
import com.qsl.faar.protocol.analytics.ClientEvent;
import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.sdk.logupload.LogUploadTarget;
import com.ralrelix.sdk.storage.AppConfig;

import java.util.HashMap;
import java.util.UUID;

/**
 * Builds the analytics events about communications and hands them to the event sender; keeps the device's
 * analytics id.
 */
public final class AnalyticsManager {

    public final LogUploadTarget eventSender;
    public final AppConfig store;

    public AnalyticsManager(LogUploadTarget eventSender, AppConfig store) {
        this.eventSender = eventSender;
        this.store = store;
    }

    /** The id analytics events carry for this installation, made on first use. */
    public synchronized String getAnalyticsId() {
        // Because the method is synchronized, reading, creating and storing the id happen as one
        // step for this manager, so two concurrent first calls can't store two different ids.
        String id = store.get("Analytics_Id", String.class);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.put("Analytics_Id", id);
        }
        return id;
    }

    /**
     * Calls getAnalyticsId for every event, so the first event ever created also creates and
     * stores the id.
     */
    public ClientEvent createEvent(InternalCommunication communication, String type) {
        ClientEvent event = new ClientEvent();
        event.setType(type);
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
        attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), toUserContextEventType(communication.getType()).name());
        attributes.put(AttributeType.USER_CONTEXT.USER_ANALYTICS_ID.name(), getAnalyticsId());
        event.setAttributes(attributes);
        return event;
    }

    /**
     * INSTANT_PUSH maps to PUSH and TIME_TRIGGERED to TIME; every other type, and null, falls
     * through to PLACE.
     */
    public static UserContextEventType toUserContextEventType(InternalCommunication.CommunicationType type) {
        if (type == InternalCommunication.CommunicationType.INSTANT_PUSH) {
            return UserContextEventType.PUSH;
        }
        if (type == InternalCommunication.CommunicationType.TIME_TRIGGERED) {
            return UserContextEventType.TIME;
        }
        return UserContextEventType.PLACE;
    }
}
