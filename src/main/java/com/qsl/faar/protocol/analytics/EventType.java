package com.qsl.faar.protocol.analytics;

/**
 * Types of client events, grouped by what they are about.
 */
public final class EventType {

    public enum CONTENT {
        CONTENT_DELIVERED,
        CONTENT_NOTIFIED,
        CONTENT_CLICKED
    }
}
