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

    public final void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    public final void d(String message) {
        logger.debug(message);
    }

    public final void info(String format, Object... args) {
        logger.info(format, args);
    }

    public final void error(String message) {
        logger.error(message);
    }

    public final void w(String message) {
        logger.warn(message);
    }

    public final void warning(String message) {
        logger.warn(message);
    }

    public final void exception(Throwable throwable) {
        logger.error(throwable.getMessage(), throwable);
    }
}
