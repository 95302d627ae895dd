package com.ralrelix.sdk.util;

import java.util.TimeZone;

/**
 * Current time in milliseconds; the SDK's one clock.
 */
public interface Clock {

    Clock SYSTEM = System::currentTimeMillis;

    long now();

    /** The time zone local times are taken in. */
    default TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
