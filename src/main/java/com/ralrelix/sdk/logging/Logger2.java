package com.ralrelix.sdk.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an SLF4J logger named by the given string.
 */
public final class Logger2 {

    public Logger logger;

    public Logger2(final String name) {
        logger = LoggerFactory.getLogger(name);
    }
}
