package com.ralrelix.sdk.state;

import com.ralrelix.sdk.services.SystemServices;

/**
 * Reads the device's state through the system services.
 */
public final class SystemStateReader {
    public final SystemServices systemServices;

    public SystemStateReader(SystemServices systemServices) {
        this.systemServices = systemServices;
    }
}
