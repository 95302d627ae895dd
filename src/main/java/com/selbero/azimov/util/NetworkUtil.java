/*
 * Answers connectivity questions from the capabilities of the active network alone, reached
 * through the ConnectivityManager of Controller's context, and stores or drops the event server's
 * signing key in PrefsGlobal under a single preference key. The alert variants show a long toast
 * when the internet check fails.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.PrefsGlobal;

/**
 * The device's connectivity, and the request-signing key the event server hands out at login.
 */
public final class NetworkUtil {

    private static final String PREF_EB_API_HMAC_KEY = "PREF_eb_api_hmac_key";

    private NetworkUtil() {
    }

    public static boolean isInternetConnected() {
        // This is the network's own claim that it should reach the internet, not a test that it
        // does.
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWiFiEnabled() {
        NetworkCapabilities capabilities = capabilities();
        // Only the active network's transport counts: Wi-Fi switched on but not in use gives
        // false.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isCellularEnabled() {
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** Whether the internet is reachable; if not, tells the user so. */
    public static boolean internetConnectedOrAlert() {
        if (isInternetConnected()) return true;
        // Toast.makeText needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(Controller.getContext(), SEMANTICS.internetConnectionRequiredText(), Toast.LENGTH_LONG).show();
        return false;
    }

    /** Whether the internet is reachable; if not, shows the message messageResId. */
    public static boolean internetConnectedOrAlert(@StringRes int messageResId) {
        if (isInternetConnected()) return true;
        Toast.makeText(Controller.getContext(), messageResId, Toast.LENGTH_LONG).show();
        return false;
    }

    /** Opens the system's Wi-Fi settings. */
    public static void openWifiSettings() {
        // The new-task flag is required when the context starting the activity is not an activity.
        Controller.getContext().startActivity(
                new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Keeps the key from the server's X-Session-Info header. */
    public static void saveEbApiHmacKey(String sessionInfo) {
        // The header value is stored as given, unparsed.
        PrefsGlobal.getInstance().put(PREF_EB_API_HMAC_KEY, sessionInfo);
    }

    public static void clearEbApiHmacKey() {
        PrefsGlobal.getInstance().remove(PREF_EB_API_HMAC_KEY);
    }

    private static NetworkCapabilities capabilities() {
        ConnectivityManager manager = (ConnectivityManager)
                Controller.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return null;
        Network network = manager.getActiveNetwork();
        // getNetworkCapabilities can also return null; every public check treats null as no
        // connection.
        return network == null ? null : manager.getNetworkCapabilities(network);
    }
}
