/*
 * Forwards connectivity changes from a NetworkAdvertiser into the native coordinator. On
 * construction it gives the native side a fresh NetworkService for HTTP calls. start attaches this
 * object as a listener and stop detaches it. An atomic flag guards both, so a repeated call only
 * logs. While the object is attached, each connection-state callback is pushed to native code.
 */
package com.brabevel.core.connectivity

import com.brabevel.NetworkAdvertiser
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Android wrapper for Connectivity package.
 */
internal class NetworkCoordinator(
    private val cppNetworkCoordinator: CppSharedPtr,
    private val networkProxy: NetworkAdvertiser
) :
    NetworkProxy.Listener {

    private val started = AtomicBoolean(false)

    init {
        setNetworkService0(cppNetworkCoordinator, NetworkService().cppSharedPtr)
    }

    private external fun setHasInternet0(cppNetworkCoordinator: CppSharedPtr, hasNetwork: Boolean)

    private external fun setNetworkService0(
        cppNetworkCoordinator: CppSharedPtr,
        cppNetworkService: CppSharedPtr
    )

    fun start() {
        // compareAndSet makes start idempotent across threads, because only the caller that flips
        // false to true attaches the listener.
        if (!started.compareAndSet(false, true)) {
            Plog.v("${this::class.java} is already started")
            return
        }
        networkProxy.attachListener(this)
    }

    fun stop() {
        if (!started.compareAndSet(true, false)) {
            Plog.v("${this::class.java} is already stopped")
            return
        }
        networkProxy.detachListener(this)
    }

    override fun onConnectionStateChange(isNetworkAvailable: Boolean) {
        Plog.v("Connection state change. New isNetworkAvailable = $isNetworkAvailable")
        setHasInternet0(cppNetworkCoordinator, isNetworkAvailable)
    }

    companion object {
        init {
            System.loadLibrary("multiplatform")
        }
    }

}
