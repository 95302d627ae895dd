package com.ralrelix.protocol;

/**
 * The priority of the fused location updates, as the server's configuration names it.
 */
public enum LocationRequestPriority {
    HIGH_ACCURACY,
    BALANCED_POWER_ACCURACY,
    LOW_POWER,
    NO_POWER
}
