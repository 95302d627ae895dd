package com.qsl.faar.protocol;

/**
 * What triggered a communication: a place event, a push or a time.
 */
public enum UserContextEventType {
    PLACE,
    PUSH,
    TIME
}
