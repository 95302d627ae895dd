/*
 * A Timber tree whose isLoggable accepts every tag and priority, so log forwards each message
 * unchanged to DebugTree's output.
 */
package com.pririto.sdk.engine.utils;

import timber.log.Timber;

public class ReleaseTree extends Timber.DebugTree {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (isLoggable(tag, priority)) {
            super.log(priority, tag, message, t);
        }
    }

    @Override
    public boolean isLoggable(String tag, int priority) {
        return true;
    }
}
