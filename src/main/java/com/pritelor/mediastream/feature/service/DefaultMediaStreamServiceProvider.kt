/*
 * Starts the media stream foreground service and binds to it, then hands the bound service the
 * injected MediaStreamServiceLifeCycleAware and publishes that object through a StateFlow.
 * startService starts the service and then binds with flags 0. Flags 0 do not create the service,
 * so the bind can only attach to one that is already running. onServiceConnected attaches and
 * publishes the object. onServiceDisconnected clears both the flow and the bound service
 * reference, so observers see null whenever no connection is held.
 */
package com.pritelor.mediastream.feature.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Default implementation of the [MediaStreamServiceProvider]
 */
open class DefaultMediaStreamServiceProvider(
    val context: Context,
    val mediaStreamService: MediaStreamServiceLifeCycleAware
) : MediaStreamServiceProvider {

    /**
     * Holds the injected service only while a connection exists. serviceInstance and
     * serviceInstanceFlow both read this single flow, so a value assigned through serviceInstance
     * is also emitted to flow collectors.
     */
    var backingServiceInstance =
        MutableStateFlow<MediaStreamService?>(null)
    override var serviceInstance: MediaStreamService?
        get() = backingServiceInstance.value
        set(value) {
            backingServiceInstance.value = value
        }

    private var appService: MediaStreamForegroundAppService? = null

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast throws ClassCastException if the binder is not
            // MediaStreamForegroundAppService's LocalBinder. This connection must therefore be
            // bound only to that service.
            val binder: MediaStreamForegroundAppService.LocalBinder =
                service as MediaStreamForegroundAppService.LocalBinder
            appService = binder.getService()
            appService?.let {
                it.attachMediaStreamService(mediaStreamService)
                // The value is published only after attaching, so any collector that receives a
                // non-null value gets an object already wired into the service.
                backingServiceInstance.value = mediaStreamService
            }
        }
        override fun onServiceDisconnected(arg0: ComponentName) {
            backingServiceInstance.value = null
            appService = null
        }
    }

    override fun serviceInstanceFlow(): Flow<MediaStreamService?> {
        return backingServiceInstance
    }

    override fun startService() {
        val intent = Intent(
            context,
            MediaStreamForegroundAppService::class.java
        )
        // Android requires a service started this way to call startForeground soon after it
        // starts.
        context.startForegroundService(intent)
        tryToBindToServiceIfRunning()
    }

    override fun stopService() {
        if (appService == null) {
            tryToBindToServiceIfRunning()
        }
        // This call does nothing while appService is null, because only onServiceConnected sets
        // it.
        appService?.stopForegroundService()
    }

    private fun tryToBindToServiceIfRunning() {
        Intent(
            context,
            MediaStreamForegroundAppService::class.java
        ).also { intent ->
            context.bindService(intent, connection, 0)
        }
    }
}
