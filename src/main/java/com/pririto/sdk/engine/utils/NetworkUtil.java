/*
 * Reports whether the WiFi radio and the mobile data setting are switched on. Each call fetches
 * the system service from the application context in ContextProviderModule and passes on
 * MissingContextException if no context is set.
 */
package com.pririto.sdk.engine.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

public final class NetworkUtil {
    public static boolean isWiFiEnabled() throws MissingContextException {
        WifiManager wm = (WifiManager) ContextProviderModule.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    public static boolean isCellularEnabled() throws MissingContextException {
        TelephonyManager tm = (TelephonyManager) ContextProviderModule.getInstance().getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // This reflects the user's mobile data setting, not whether a data connection is currently
        // up.
        return tm.isDataEnabled();
    }

}
