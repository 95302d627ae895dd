/*
 * Reads the HTTP proxy configured on the active network and returns it as a host or host:port
 * string. It returns null when there is no active network, no link properties or no proxy, logging
 * which step came up empty.
 */
package com.brabevel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.ProxyInfo;

import java.util.Locale;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.core.nativecore.wrappers.Plog;

public final class ProxyAddressResolver {
    @Nullable
    public static String getProxyAddress(@NonNull Context context) {
        // Each later step depends on the one before, so the first null ends the lookup.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            Plog.v("There is no active network currently. Can't access proxy url");
            return null;
        }
        final LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            Plog.v("LinkProperties related to active network is null. Can't access proxy url");
            return null;
        }
        final ProxyInfo proxyInfo = linkProperties.getHttpProxy();
        if (proxyInfo == null) {
            Plog.v("Proxy information is not available. Can't access proxy url");
            return null;
        }
        final String proxyHost = proxyInfo.getHost();
        final int proxyPort = proxyInfo.getPort();
        // A port of 0 yields the host alone, otherwise "host:port"
        if (proxyPort == 0) {
            return proxyHost;
        }
        // Locale.ROOT keeps the port in ASCII digits whatever the default locale; a host with port
        // 8080 becomes host:8080.
        return String.format(Locale.ROOT, "%s:%d", proxyHost, proxyPort);
    }
}
