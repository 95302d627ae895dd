/*
 * Uncaught-exception handler that logs each throwable at error level with its type, thread name
 * and message. Error instances and other throwables take separate paths. A subclass can add an
 * extra warning line by overriding formatMessage.
 */
package com.ralrelix.sdk.device;

import org.slf4j.helpers.MessageFormatter;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;

/**
 * Logs exceptions that were not caught on a thread. {@link Error}s are rethrown after logging.
 */

public class LoggingUncaughtHandler implements Thread.UncaughtExceptionHandler {

    public static final SdkLogger log = new SdkLogger(LoggingUncaughtHandler.class.getName());
    public static final ComponentLogger warnLog = new ComponentLogger(LoggingUncaughtHandler.class.getName());
    public boolean rethrowErrors = false;

    public LoggingUncaughtHandler() {
        this(false);
    }

    /**
     * Returns null here, so the extra warning in uncaughtException is written only when a subclass
     * overrides this method.
     */
    public String formatMessage(Throwable exception) {
        return null;
    }

    public final void uncaughtException(Thread thread, Throwable exception) {
        if (exception instanceof Error) {
            // MessageFormatter fills the three placeholders in order; for example, an
            // OutOfMemoryError on thread main gives "Rethrowing unhandled OutOfMemoryError in
            // main:" followed by the error's message.
            String message = MessageFormatter.arrayFormat("Rethrowing unhandled {} in {}: {}", new String[]{exception.getClass().getSimpleName(), thread.getName(), exception.getMessage()}).getMessage();
            // Log the message, then throw the fatal exception.
            if (message != null)
                log.e().log(message);

            if (!rethrowErrors) {
                // Throw any exceptions that caused our thread to die.
                throw (Error) exception;
            }
        } else {
            String formattedMessage = formatMessage(exception);
            if (formattedMessage != null) {
                warnLog.logger.warn(formattedMessage, new Object[0]);
            }

            String message = MessageFormatter.arrayFormat("Caught unhandled {} in {}: {}", new String[]{exception.getClass().getSimpleName(), thread.getName(), exception.getMessage()}).getMessage();
            if (message != null)
                log.e().log(message);

        }
    }

    /**
     * rethrowThrowables sets the flag that the Error branch reads, and the no-argument constructor
     * passes false.
     */
    public LoggingUncaughtHandler(boolean rethrowThrowables) {
        this.rethrowErrors = rethrowThrowables;
    }

}
