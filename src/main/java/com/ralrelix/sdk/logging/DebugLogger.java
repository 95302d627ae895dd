/*
 * A small SLF4J wrapper that only offers debug-level output.
 */
package com.ralrelix.sdk.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug-level logging under the given name.
 */
public final class DebugLogger {

    public final Logger logger;

    public DebugLogger(String name) {
        logger = LoggerFactory.getLogger(name);
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }
}
