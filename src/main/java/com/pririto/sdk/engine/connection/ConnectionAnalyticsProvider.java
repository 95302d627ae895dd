/*
 * Reports labels describing the current venue connection for analytics, reading the PriritoNetwork
 * held by the shared connection manager. Both methods return an empty string when the client is
 * not verified or when no network is held, and getConnectionType also does so when no venue or
 * deployment type is known.
 */
package com.pririto.sdk.engine.connection;

import android.net.Network;
import android.net.NetworkCapabilities;

import com.pririto.sdk.engine.models.venue.VenueNetwork;
import com.pririto.sdk.engine.verification.ClientVerificationManagerModule;

import java.util.Locale;

public final class ConnectionAnalyticsProvider {
    /**
     * Lower-cases the deployment type's enum name, for example KOR becomes "kor"; Locale.ROOT
     * keeps the result the same whatever the device language.
     */
    public static String getConnectionType() {
        if (!ClientVerificationManagerModule.getInstance().isVerified()) return "";

        ConnectionManager instance = ConnectionManagerModule.getInstance();
        PriritoNetwork network = instance == null
                ? null
                : ((VenueConnectionManager) instance).network;

        if (network == null)
            return "";

        VenueNetwork venueNetwork = network.venueNetwork;
        if (venueNetwork == null || venueNetwork.getDeploymentType() == null) {
            return "";
        }
        return venueNetwork.getDeploymentType().name().toLowerCase(Locale.ROOT);
    }

    public static String getInterfaceType() {
        if (!ClientVerificationManagerModule.getInstance().isVerified()) return "";

        ConnectionManager instance = ConnectionManagerModule.getInstance();
        PriritoNetwork network = instance == null
                ? null
                : ((VenueConnectionManager) instance).network;
        if (network == null)
            return "";

        Network nativeNetwork = network.network;
        if (nativeNetwork == null) {
            return "";
        }
        // getTransportType checks Wi-Fi before cellular, so a network with both reports "wifi". It
        // returns -1 when capabilities are missing or neither transport is present, and -1 falls
        // through to "n/a".
        switch (network.getTransportType(nativeNetwork)) {
            case NetworkCapabilities.TRANSPORT_WIFI:
                return WIFI_LABEL;
            case NetworkCapabilities.TRANSPORT_CELLULAR:
                return CELLULAR_LABEL;
        }
        return IRRELEVANT_LABEL;
    }

    private static final String WIFI_LABEL = "wifi";
    private static final String CELLULAR_LABEL = "cellular";
    private static final String IRRELEVANT_LABEL = "n/a";
}
