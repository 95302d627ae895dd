/*
 * Wraps one SLF4J logger and offers several call styles on it: direct per-level methods, short
 * aliases, and an Entry builder that picks a level and an optional exception before logging. All
 * of them end in the same logger field.
 */
package com.ralrelix.sdk.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps an SLF4J logger named by the given string.
 */
public final class SdkLogger {

    public Logger logger;

    public SdkLogger(final String name) {
        logger = LoggerFactory.getLogger(name);
    }

    public final void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    /**
     * A plain message with no placeholder substitution; a call with exactly one String argument
     * resolves to this overload rather than the varargs one.
     */
    public final void d(String message) {
        logger.debug(message);
    }

    /** Debug with SLF4J placeholders; a trailing Throwable is logged as the exception. */
    public final void d(String format, Object... args) {
        logger.debug(format, args);
    }

    public final void t(String format, Object... args) {
        logger.trace(format, args);
    }

    public final boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public final void info(String format, Object... args) {
        logger.info(format, args);
    }

    public final void error(String format, Object... args) {
        logger.error(format, args);
    }

    public final void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public final void trace(String format, Object... args) {
        logger.trace(format, args);
    }

    /** A debug entry: {@code d().log(message)}. */
    public final Entry d() {
        // Each call returns a new Entry, so entries are not shared between log statements.
        return new Entry(DEBUG);
    }

    /** A warning entry, optionally with its exception: {@code w().e(e).log(message)}. */
    public final Entry w() {
        return new Entry(WARN);
    }

    /** An error entry: {@code e().log(message)}. */
    public final Entry e() {
        return new Entry(ERROR);
    }

    /**
     * Level codes used only by Entry.log to choose the logger method.
     */
    private static final int DEBUG = 0;
    private static final int WARN = 1;
    private static final int ERROR = 2;

    /**
     * Inner class so each entry logs through its enclosing SdkLogger's logger.
     */
    public final class Entry {
        private final int level;
        private Throwable throwable;

        Entry(int level) {
            this.level = level;
        }

        /**
         * Returns the same entry so the exception can be chained before log().
         */
        public Entry e(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        /**
         * ERROR maps to error, WARN to warn, and any other level to debug; the throwable is null
         * when e(Throwable) was not called.
         */
        public void log(String message) {
            if (level == ERROR) {
                logger.error(message, throwable);
            } else if (level == WARN) {
                logger.warn(message, throwable);
            } else {
                logger.debug(message, throwable);
            }
        }
    }

    public final void w(String message) {
        logger.warn(message);
    }

    public final void w(String message, Throwable throwable) {
        logger.warn(message, throwable);
    }

    public final void e(String message) {
        logger.error(message);
    }

    public final void warning(String message) {
        logger.warn(message);
    }

    /**
     * Uses the throwable's own message as the log text, which may be null.
     */
    public final void exception(Throwable throwable) {
        logger.error(throwable.getMessage(), throwable);
    }
}
