package com.pririto.sdk.engine.internet;

import android.content.Context;
import android.net.Network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

/**
 * Holds the network a client was generated for together with the HTTP Client bound to it.
 * Without a network the client uses the system's default socket factory and dns.
 */
public class InternetClient
{
    /**
     * Used to prefix every line this client's logging interceptor writes.
     */
    private static final String LOGGING_INTERCEPTOR_TAG = "Pririto-OkHttpLogger";

    private static Cache sharedCache;

    public final Cache cache;
    public final Network network;
    public final OkHttpClient client;

    public InternetClient(Context context, Network network)
    {
        // Cache limit is 25 * 1024 * 1024 = 26,214,400 bytes. The cast makes the multiplication
        // use long arithmetic.
        cache = obtainCache(context);
        this.network = network;
        this.client = buildClient();
    }

    /**
     * Returns the single disk cache shared by all clients, creating it on first use.
     */
    private static synchronized Cache obtainCache(Context context)
    {
        if (sharedCache == null) {
            sharedCache = new Cache(context.getCacheDir(), (long) 25 * 1024 * 1024);
        }
        return sharedCache;
    }

    /**
     * Uses the Network object to create a client object capable of communicating with servers
     * on the network, so that the OkHttpClient uses the network's socket factory and dns.
     */
    public final OkHttpClient buildClient()
    {
        Timber.v("Generating OkHttpClient with network %s", network);
        long startTime = System.currentTimeMillis();

        // Build and include the debugging Interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            // Level BODY logs headers and bodies. Any line containing an "accessKey" JSON key or
            // "MHClient" is replaced as a whole, so none of its text reaches the log.
            if (message.contains("\"accessKey\":")) {
                message = "██";
            } else if (message.contains("MHClient")) {
                message = "**HEADER**";
            }
            Timber.v("%s - %s", LOGGING_INTERCEPTOR_TAG, message);
        });
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);
        // Only this header's value is masked by the interceptor; other headers rely on the message
        // filter above.
        loggingInterceptor.redactHeader("Authorization");

        // Build OKHTTP Client
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cache(cache);
        clientBuilder.addInterceptor(loggingInterceptor);

        // Ensure the client listens on the given network (if provided)
        if (network != null) {
            // Socket factory and DNS are both bound to the network. Otherwise connections or
            // lookups would still use the system default network.
            clientBuilder.socketFactory(network.getSocketFactory());
            clientBuilder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException
                {
                    // getAllByName's UnknownHostException propagates to OkHttp as a failed lookup.
                    return new ArrayList<>(Arrays.asList(network.getAllByName(hostname)));
                }
            });
        }

        // Timing ends before build(), so it covers builder setup only.
        long elapsedMillis = System.currentTimeMillis() - startTime;
        Timber.v("Generated client for network %s in %d ms", network, elapsedMillis);
        return clientBuilder.build();
    }

    /**
     * Get the HTTP Client generated for the network
     */
    public OkHttpClient getClient()
    {
        return client;
    }

    /**
     * @return true if the client was generated for a network, false for a client without one
     */
    public boolean isThereInternetAccess()
    {
        // Reports only whether a Network was supplied, not whether the internet is reachable.
        return network != null;
    }

    @Override
    public String toString()
    {
        return String.format("InternetClient{ network=%s with internetAccess=%s }", network, isThereInternetAccess());
    }
}
