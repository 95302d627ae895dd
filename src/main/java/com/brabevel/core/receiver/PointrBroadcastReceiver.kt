package com.brabevel.core.receiver

import com.brabevel.ServiceParamsParser
import com.brabevel.core.management.interfaces.PointrListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brabevel.core.db.KeyValueStore
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.service.PointrServiceParams
import com.brabevel.core.util.PTRAdvertiserImpl
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Subclasses are registered only while they have at least one listener: the first add registers,
 * removing the last unregisters.
 */
abstract class PointrBroadcastReceiver<T : PointrBroadcastReceiver.Listener> : BroadcastReceiver() {
    interface Listener

    protected open fun registerReceiver(context: Context) {}

    protected open fun unregisterReceiver(context: Context) {}

    @JvmField
    protected val advertiser = PTRAdvertiserImpl<T>()

    fun addListener(context: Context, listener: T) {
        // The emptiness check comes before adding, so only the first listener triggers
        // registration.
        if (advertiser.isListenersEmpty()) registerReceiver(context)
        advertiser.addListener(listener)
    }

    fun removeListener(context: Context, listener: T) {
        advertiser.removeListener(listener)
        // The listener is removed before the check, so removing the last one unregisters; removing
        // an unknown listener from an empty set also unregisters again.
        if (advertiser.isListenersEmpty()) unregisterReceiver(context)
    }

    protected fun isReady(): Boolean {
        // False when Pointr has not been created, so broadcasts are ignored until it exists.
        return Pointr.getPointr()?.run { state != Pointr.State.OFF } ?: false
    }

    protected abstract fun handleBroadcast(context: Context, intent: Intent)

    /**
     * This method will make sure that pointr state is recovered. If pointr is in states other than OFF, nothing will be done.
     * If pointr state is OFF then, by comparing last known state and by checking if start as service is set, it will decide
     * if pointr should be started or not. Last known state is saved in [KeyValueStore]
     */
    private fun recoverLastPointrStateIfNeeded(context: Context) {
        val pointr = Pointr.getPointr()
        if (pointr == null) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Pointr is not initialized yet. Please initialize pointr on Application#onCreate")
            return
        }

        // Nothing to recover if pointr is already active
        if (pointr.state != Pointr.State.OFF) {
            Plog.v("Pointr state is already other than OFF. Won't proceed to recover since it's already active")
            return
        }

        val keyValueStore: KeyValueStore = pointr.getKeyValueStore()

        // Check if start as service active
        if (keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE") == true) {
            val sharedPreferences =
                context.getSharedPreferences("PointrSDK", Context.MODE_PRIVATE)
            val pointrServiceJson =
                sharedPreferences.getString("POINTR_SERVICE_PARAMS", null)
            if (pointrServiceJson.isNullOrEmpty()) {
                Plog.w("Even though pointr is started as a service previously, service params are null. Can't restart pointr service")
                return
            }

            Plog.v("Pointr is started as service previously. Restarting pointr service")
            ServiceParamsParser.parseServiceParams(pointrServiceJson)?.let { params ->
                Plog.v("Starting pointr foreground service")
                pointr.startAsForegroundService(
                    params,
                    keyValueStore.getBoolean("POINTR_KEEP_CPU_ON"))
                waitUntilPointrIsRunning(pointr)
            } ?: run {
                Plog.e("Can't start foreground service. ${PointrServiceParams::class.java} is null!")
            }
            // Returns whether or not the params parsed, so the plain start path below is never
            // reached after a service start.
            return
        }
        Plog.v("Pointr was not started as a service previously. Won't restart service")

        // Get last known state
        val lastState = keyValueStore.getLong("POINTR_STATE")

        // If key value store doesn't have POINTR_STATE, don't proceed
        if (lastState == Long.MIN_VALUE) {
            Plog.v("Pointr is not started previously")
            return
        }

        // Last state is OFF, do not proceed with the start signal
        val previousState = Pointr.State.valueOf(lastState.toInt())
        if (previousState == null) {
            Plog.w("Previous state is unknown. Won't start pointr. State ordinal = $lastState")
            return
        } else if (previousState == Pointr.State.OFF) {
            Plog.i("Last pointr state is OFF. Pointr won't restart")
            return
        }

        Plog.i("Last pointr state is not OFF. Starting pointr. Last state = $previousState")

        // This both starts Pointr and blocks the broadcast thread for up to the timeout.
        waitUntilPointrIsRunning(pointr)
    }

    /**
     * This method will make sure that pointr is running, it will register a listener to be notified of pointr's states
     */
    private fun waitUntilPointrIsRunning(pointr: Pointr) {
        // Zero permits, so tryAcquire blocks until the listener releases once on RUNNING.
        val semaphore = Semaphore(0)
        // Releases the semaphore once pointr reaches RUNNING
        val pointrListener = object : PointrListener {
            override fun onStateUpdated(state: Pointr.State) {
                if (state == Pointr.State.RUNNING) {
                    pointr.removeListener(this)
                    semaphore.release()
                }
            }
        }
        // The listener is added before start() so a RUNNING update emitted during start is not
        // missed.
        pointr.addListener(pointrListener)
        pointr.start()

        // Quick return without acquiring
        if (pointr.state == Pointr.State.RUNNING) {
            pointr.removeListener(pointrListener)
            return
        }

        // If threshold is reached, remove listener.
        if (!semaphore.tryAcquire(pointrRunningTimeoutThresholdInMs, TimeUnit.MILLISECONDS)) {
            pointr.removeListener(pointrListener)
        }
    }

    // region: Receiver

    override fun onReceive(context: Context?, intent: Intent) {
        context ?: run {
            Plog.e("Context is null, broadcast receiver will not work")
            return
        }

        // Recovery runs first so that isReady can see a Pointr just started by it.
        recoverLastPointrStateIfNeeded(context)
        if (isReady()) {
            handleBroadcast(context, intent)
        } else {
            Plog.i("Pointr is not ready, not acting on received broadcast event")
        }
    }

    /**
     * Upper bound in milliseconds that onReceive may block waiting for RUNNING.
     */
    private val pointrRunningTimeoutThresholdInMs = 3000L;

    // endregion
}
