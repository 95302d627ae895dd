package com.pririto.sdk.engine.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

/**
 * Tracks ongoing states of networks capable of reaching the internet
 */
public final class InternetClientManagerImpl implements InternetClientManager
{
    /**
     * Listeners are notified in registration order.
     */
    public final ArrayList<Listener> listeners = new ArrayList<>();
    public InternetClient internetClient;

    // Handle lifecycle
    public final ConnectivityManager connectivityManager;
    public final InternetNetworkCallback networkCallback = new InternetNetworkCallback(this);
    public Network activeNetwork;


    /**
     * Setup callbacks to handle Android Network change events
     * @param context an application context used to access system services
     */
    public InternetClientManagerImpl(Context context)
    {
        // Init the system's ConnectivityManager
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        logActiveNetwork();

        // Start with a client that is not bound to any network
        if (internetClient == null) {
            InternetClient client = new InternetClient(context, null);
            Timber.d("Setting new InternetClient: %s", client);
            for (Listener listener : listeners) {
                listener.onInternetClientChanged(client);
            }
            internetClient = client;
        }

        // Setup internet network change callback (will receive available, capabilities changed,
        // lost and unavailable call-backs)
        Timber.v("Listening for network changes for dynamic network transport selection");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest networkRequest = builder.build();
        // Registered only after internetClient is set, so callbacks never find it null.
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * Generates a new non-connected client and replaces the existing client and notifies listeners
     */
    public final void resetClient() {
        try {
            // Cleared first so that a later validated network, even the same one, is processed
            // again.
            activeNetwork = null;
            InternetClient client = new InternetClient(ContextProviderModule.getInstance().getContext(), null);
            Timber.d("Setting new InternetClient: %s", client);
            // Listeners run before the field is replaced, so getInternetClient still returns the
            // old client while they are notified.
            for (Listener listener : listeners) {
                listener.onInternetClientChanged(client);
            }
            internetClient = client;
        } catch (MissingContextException e) {
            // Without a context the old client stays in place, though activeNetwork is already
            // null.
            Timber.w("Unable to process valid network without a context");
        }
        logActiveNetwork();
    }

    public final void logActiveNetwork()
    {
        Timber.v("System's active network: %s", connectivityManager.getActiveNetwork());
    }

    @Override
    public void destroy()
    {
        Timber.v("Destroying InternetClientManager");
        // Unregistering first stops callbacks before the listener list is emptied.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
        }
    }

    @Override
    public InternetClient getInternetClient()
    {
        return internetClient;
    }

    @Override
    public void registerInternetClientChangeListener(Listener listener)
    {
        listeners.add(listener);
        // A new listener receives the current client immediately, even before any network event.
        listener.onInternetClientChanged(internetClient);
    }

    @Override
    public void unregisterInternetClientChangeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    void processNetworkCapabilitiesChange(Network network, NetworkCapabilities capabilities)
    {
        // Ensure the Network has valid internet capabilities
        Timber.v("Network %s capabilities have changed", network);
        // Both INTERNET and VALIDATED are required. Networks the system has not yet validated are
        // ignored until a later capabilities update.
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            String networkHasMessage = "Network %s does not have valid internet capabilities -- skipping";
            Timber.v(networkHasMessage, network);
            return;
        }

        Timber.v("Network %s has valid internet capabilities", network);

        Timber.v("Network %s has been validated successfully", network);

        // Confirm that the network differs from the previously setup network (don't want this to
        // keep running when the capabilities are updated)
        if (network.equals(activeNetwork)) {
            Timber.w("Not processing duplicate network %s", network);
            return;
        }
        Timber.v("Processing validated network %s", network);

        // Setup InternetClient using given Network
        activeNetwork = network;
        try {
            InternetClient client = new InternetClient(ContextProviderModule.getInstance().getContext(), network);
            Timber.d("Setting new InternetClient: %s", client);
            // Listeners see the new client before getInternetClient returns it.
            for (Listener listener : listeners) {
                listener.onInternetClientChanged(client);
            }
            internetClient = client;
        } catch (MissingContextException e) {
            Timber.w("Unable to process valid network without a context");
            return;
        }

        Timber.v("Created client object for network %s", network);
        logActiveNetwork();
    }

    /**
     * Handles network loss, resetting the client when the lost network is the active network
     * cached by the manager
     *
     * @param network network object containing the network loss details
     */
    void processLostNetwork(Network network)
    {
        Timber.w("Lost internet access to network: %s", network);
        // Losing a network other than the active one leaves the current client unchanged.
        if (network.equals(activeNetwork)) {
            Timber.w("Resetting internet client after losing network: %s", network);
            resetClient();
        }
    }

    /**
     * Handles a network request that cannot be fulfilled by resetting the client
     */
    void processUnavailableNetworkRequest()
    {
        Timber.v("Unable to find networks with internet access for the given the request");
        // Resets unconditionally, whatever network is currently active.
        resetClient();
    }
}
