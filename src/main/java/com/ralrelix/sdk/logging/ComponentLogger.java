/*
 * Wraps an SLF4J logger created from a component name, offering level-specific helpers plus two
 * fixed debug and warning messages.
 */
package com.ralrelix.sdk.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ComponentLogger {

    public Logger logger;
    /** The component's detailed logging was switched on (debug builds). */
    public boolean enabled;

    public ComponentLogger(final String name) {
        logger = LoggerFactory.getLogger(name);
    }

    public final void logSightingsHint(Object... args) {
        // The fixed message has no {} placeholders, so SLF4J does not substitute args into it.
        logger.debug("SIGHTINGS Debug mode available - Enable with: GimbalDebugger.enableBeaconSightingsLogging();", args);
    }

    /**
     * Only sets the flag; no logging method in this class reads it.
     */
    public final void enable() {
        enabled = true;
    }

    public final void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public final void info(String message) {
        logger.info(message);
    }

    public final void error(String message) {
        logger.error(message);
    }

    public final void logBootPermissionWarning(Object... args) {
        logger.warn("RECEIVE_BOOT_COMPLETED permission not granted.  Location functionality may be impacted after next boot.", args);
    }
}
