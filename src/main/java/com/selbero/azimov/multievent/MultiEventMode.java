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

    /** The event picker is showing (the Loader leaves this mode when it starts again). */
    public static void enterMultieventMode() {
        sMultieventMode = true;
    }

    public static void exitMultieventMode() {
        sMultieventMode = false;
    }
}
