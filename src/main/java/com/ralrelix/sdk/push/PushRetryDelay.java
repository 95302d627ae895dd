package com.ralrelix.sdk.push;

/**
 * Delay before the push token job tries again: one minute, doubling up to an hour.
 */
public final class PushRetryDelay {

    private static long delay;

    public static synchronized long next() {
        delay = delay == 0 ? 60 * 1000L : Math.min(delay * 2, 60 * 60 * 1000L);
        return delay;
    }
}
