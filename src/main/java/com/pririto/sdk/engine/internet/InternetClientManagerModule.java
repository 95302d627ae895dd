/*
 * Lazily builds one process-wide InternetClientManagerImpl from the context held by
 * ContextProviderModule. Every later call returns that same manager, so all callers share one
 * network callback and one listener list.
 */
package com.pririto.sdk.engine.internet;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

public class InternetClientManagerModule
{
    public static final Object lock = new Object();
    public static volatile InternetClientManagerImpl instance;

    public static InternetClientManager getInstance() throws MissingContextException
    {
        synchronized (lock) {
            if (InternetClientManagerModule.instance == null) {
                // The lock makes sure only one manager is built, so the system network callback is
                // registered once.
                InternetClientManagerModule.instance = new InternetClientManagerImpl(ContextProviderModule.getInstance().getContext());
            }
            return InternetClientManagerModule.instance;
        }
    }
}
