/*
 * Creates threads that share one LoggingUncaughtHandler and, when a prefix is set, are named from
 * the pattern.
 */
package com.ralrelix.sdk.device;

import java.text.MessageFormat;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public String namePrefix, namePattern;
    public int count;
    public Thread.UncaughtExceptionHandler handler;

    public NamedThreadFactory(String prefix, String pattern) {
        namePrefix = prefix;
        namePattern = pattern;
        handler = new LoggingUncaughtHandler();
    }

    @Override
    public final synchronized Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setUncaughtExceptionHandler(handler);
        count++;
        if (namePrefix != null) {
            // Placeholder {0} takes the prefix and {1} the running count, which synchronization
            // keeps distinct; for example, pattern "{0}-{1}" with prefix "io" names the first
            // thread io-1.
            t.setName(MessageFormat.format(namePattern, namePrefix, Integer.valueOf(count)));
        }

        return t;
    }

}
