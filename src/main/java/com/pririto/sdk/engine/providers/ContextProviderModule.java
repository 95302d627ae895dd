package com.pririto.sdk.engine.providers;

import android.content.Context;

import com.pririto.sdk.exceptions.MissingContextException;

/**
 * Holds the singleton {@link ContextProvider}.
 */
public class ContextProviderModule {

    public static volatile ContextProvider instance;
    public static final Object lock = new Object();

    /**
     * Generate a singleton instance.
     *
     * @param context to generate the ContextProvider for.
     */
    public static void generateInstance(Context context) {
        // Each call replaces the held provider with no locking. Readers see the new one because
        // the field is volatile.
        instance = new ContextProvider(context);
    }

    /**
     * Gets instance
     *
     * @return instance
     * @throws MissingContextException if no instance has been generated
     */
    public static ContextProvider getInstance() throws MissingContextException {
        // Throws rather than returning null, so every caller has to handle MissingContextException
        // before any context exists.
        synchronized(lock) {
            if (instance == null) {
                throw new MissingContextException();
            }
            return instance;
        }
    }
}
