/*
 * Callback that receives the Wi-Fi SSID and network state after each state broadcast.
 */
package com.pririto.sdk.engine.connection;

import android.net.NetworkInfo;

public interface WifiStateListener {
    void onWifiStateChanged(String wifiNetworkSsid, NetworkInfo.State state);
}
