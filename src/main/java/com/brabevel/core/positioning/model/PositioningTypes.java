package com.brabevel.core.positioning.model;

/**
 * Shared constants of the positioning core: the values it uses for "no value", and the states of
 * the positioning service.
 */
public final class PositioningTypes {
    public static final int INVALID_INTEGER = -999;
    public static final double INVALID_FLOAT = -999.0;

    private PositioningTypes() {
    }

    public enum PositioningServiceState {
        PositioningServiceUnknown,
        PositioningServiceOK,
        PositioningServiceNoBluetooth,
        PositioningServiceNotAuthorised,
        PositioningServiceUnsupportedHardware,
        PositioningServiceError
    }
}
