package com.pririto.sdk.engine.providers;

import android.content.Context;

/**
 * Provides access to an application or resource context, to be used by repositories
 * to access application settings, storage, etc.
 */
public class ContextProvider {
    public final Context context;

    /**
     * Holds whatever context it is given; nothing here converts it to the application context.
     */
    public ContextProvider(Context context) {
        this.context = context;
    }

    /**
     * Gets context
     * @return context
     */
    public Context getContext() {
        return context;
    }
}
