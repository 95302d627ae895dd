/*
 * Turns system network callbacks into listener notifications on the advertiser. onAvailable
 * reports true, while onLost and onUnavailable both report false. Each event is logged at verbose
 * level before listeners are notified.
 */
package com.brabevel

import android.net.ConnectivityManager
import android.net.Network
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.internal.advertise

class NetworkStateCallback internal constructor(private val advertiser: NetworkAdvertiser) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Plog.v("Network connection is available")
        advertiser.advertise { it.onConnectionStateChange(true) }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        Plog.v("Network connection is lost")
        advertiser.advertise { it.onConnectionStateChange(false) }
    }

    /**
     * Handled the same way as a lost network and reports false.
     */
    override fun onUnavailable() {
        super.onUnavailable()
        Plog.v("Network connection is unavailable")
        advertiser.advertise { it.onConnectionStateChange(false) }
    }

}
