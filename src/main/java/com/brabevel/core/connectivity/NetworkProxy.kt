package com.brabevel.core.connectivity

/**
 * The device's network, as far as the SDK follows it.
 */
interface NetworkProxy {
    fun interface Listener {
        fun onConnectionStateChange(isNetworkAvailable: Boolean)
    }
}
