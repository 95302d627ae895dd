/*
 * Tracks the device's default network and passes connectivity changes to registered listeners.
 * Monitoring starts when the first listener is added and stops when the last one is removed, so
 * system callbacks are registered only while someone listens. The system delivers callbacks on a
 * dedicated handler thread, and NetworkStateCallback turns them into onConnectionStateChange
 * notifications. Starting also sends the current internet state to listeners right away.
 */
package com.brabevel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.brabevel.core.connectivity.NetworkCoordinator
import com.brabevel.core.connectivity.NetworkProxy
import com.brabevel.core.map.helpers.extensions.isInternetAvailable
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise

class NetworkAdvertiser(private val context: Context) : PTRAdvertiserImpl<NetworkProxy.Listener>() {


    /**
     * The same instance is registered and later unregistered, so unregistering matches the earlier
     * registration.
     */
    private val networkCallback: NetworkStateCallback

    /**
     * Handler that will handle network callbacks in background thread
     */
    private var handler: Handler? = null

    /**
     * Handler thread that will be used to handle network callbacks
     */
    private var handlerThread: HandlerThread? = null

    init {
        networkCallback = NetworkStateCallback(this)
    }

    /**
     * Emptiness is checked before adding, so monitoring starts only on the change from zero
     * listeners to one.
     */
    fun attachListener(listener: NetworkProxy.Listener) {
        if (isListenersEmpty()) {
            super.addListener(listener)
            startMonitoring()
        } else {
            super.addListener(listener)
        }
    }

    /**
     * Calls attachListener, which uses super.addListener and so does not recurse back into this
     * override.
     */
    override fun addListener(listener: NetworkProxy.Listener) {
        attachListener(listener)
    }

    /**
     * Removes first, then stops monitoring once no listeners remain.
     */
    fun detachListener(listener: NetworkProxy.Listener) {
        super.removeListener(listener)
        if (isListenersEmpty()) {
            stopMonitoring()
        }
    }

    override fun removeListener(listener: NetworkProxy.Listener) {
        detachListener(listener)
    }

    fun stopMonitoring() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        try {
            // ConnectivityManager throws IllegalArgumentException for a callback that is not
            // registered, for example on a second stop; that case is only logged.
            cm?.unregisterNetworkCallback(networkCallback)
        } catch (iae: IllegalArgumentException) {
            Plog.w("Error during unregistering network callback: " + iae.message)
        }

        if (handlerThread != null && handlerThread!!.isAlive) {
            handlerThread?.interrupt()
            // quitSafely lets already queued messages run before the looper exits; clearing the
            // field makes the next start build a new thread.
            handlerThread?.quitSafely()
        }
        handlerThread = null

        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    private fun startMonitoring() {
        // An existing thread is reused, so repeated starts do not spawn extra threads.
        if (handlerThread == null) {
            handlerThread = HandlerThread(NetworkCoordinator::class.java.toString(), Process.THREAD_PRIORITY_URGENT_DISPLAY)
            handlerThread?.start()
            handler = handlerThread?.looper?.let { Handler(it) }
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

        // Registration happens only if a looper-backed handler was created; otherwise no system
        // callbacks arrive.
        if (handler != null) {
            cm?.registerDefaultNetworkCallback(networkCallback, handler!!)
        }
        // Reports the current state from isInternetAvailable as soon as monitoring starts.
        advertise { it.onConnectionStateChange(context.isInternetAvailable()) }
    }
}
