package com.selbero.azimov.multievent;

/**
 * Whether the app is showing the event list (the cluster guide) rather than one event's content.
 */
public final class MultiEventMode {

    private static volatile boolean sMultieventMode;

    private MultiEventMode() {
    }

    public static boolean isMultieventMode() {
        return sMultieventMode;
    }

    public static void exitMultieventMode() {
        sMultieventMode = false;
    }
}
