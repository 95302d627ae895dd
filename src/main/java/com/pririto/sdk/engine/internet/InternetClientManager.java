package com.pririto.sdk.engine.internet;

/**
 * Tracks ongoing states of networks capable of reaching the internet
 */
public interface InternetClientManager
{
    void destroy();

    InternetClient getInternetClient();

    /**
     * InternetClientManagerImpl calls the listener at once with the current client.
     */
    void registerInternetClientChangeListener(Listener listener);

    void unregisterInternetClientChangeListener(Listener listener);

    @FunctionalInterface
    interface Listener
    {
        void onInternetClientChanged(InternetClient client);
    }
}
