package com.qsl.faar.protocol.analytics;

/**
 * Names of the attributes a client event carries, grouped by what they describe.
 */
public final class AttributeType {

    public enum USER_CONTEXT {
        IDENTIFIER
    }
}
