package com.ralrelix.sdk.util;

/**
 * Current time in milliseconds; the SDK's one clock.
 */
public interface Clock {

    Clock SYSTEM = System::currentTimeMillis;

    long now();
}
