package com.qsl.faar.protocol.analytics;

/**
 * Names of the attributes a client event carries, grouped by what they describe.
 */
public final class AttributeType {

    public enum USER_CONTEXT {
        IDENTIFIER,
        USER_ANALYTICS_ID
    }

    public enum CONTENT {
        CONTENT_ID,
        TRIGGER_ID,
        TRIGGER_TYPE,
        PLACE_EVENT_TYPE
    }

    public enum V2_EVENTS {
        VISIT_ID
    }
}
