/*
 * Receives the system's callbacks for the internet request that InternetClientManagerImpl
 * registers, and forwards them to that manager. The manager then replaces its client or resets it.
 * onAvailable only logs, because the client is swapped only when capability updates report a
 * validated internet network.
 */
package com.pririto.sdk.engine.internet;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import timber.log.Timber;

/**
 * Bridges the required Android Internet network callback methods to the InternetClientManager
 */
public final class InternetNetworkCallback extends ConnectivityManager.NetworkCallback
{
    public final InternetClientManagerImpl manager;

    public InternetNetworkCallback(InternetClientManagerImpl manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network)
    {
        super.onAvailable(network);
        NetworkCapabilities capabilities = manager.connectivityManager.getNetworkCapabilities(network);
        final String transport;
        // Wi-Fi is checked before cellular, so a network reporting both is logged as WIFI. Null
        // capabilities or any other transport is logged as "--".
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transport = "WIFI";
        } else if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            transport = "CELL";
        } else {
            transport = "--";
        }

        Timber.d("Found available network %s with transport %s", network, transport);
        manager.logActiveNetwork();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities)
    {
        super.onCapabilitiesChanged(network, capabilities);
        // Capability updates can repeat for the same network; the manager ignores a network equal
        // to its active one, so repeats build no new client.
        manager.processNetworkCapabilitiesChange(network, capabilities);
    }

    @Override
    public final void onLost(Network network)
    {
        super.onLost(network);
        // Only the loss of the manager's active network resets the client; losing any other
        // network is just logged.
        manager.processLostNetwork(network);
    }

    @Override
    public final void onUnavailable()
    {
        super.onUnavailable();
        // Any unavailable report resets the client to one bound to no network.
        manager.processUnavailableNetworkRequest();
    }
}
