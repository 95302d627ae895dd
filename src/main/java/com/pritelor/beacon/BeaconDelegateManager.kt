package com.pritelor.beacon

import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.util.Log
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The beacon services the modules add (proximity SDKs); the side menu and settings read it.
 */
class BeaconDelegateManager {

    /** The beacon services the modules added. */
    val delegates: MutableList<BeaconDelegate> = mutableListOf()

    private val running = CompositeDisposable()

    /** Whether the user wants beacon features (kept across logout by Sync). */
    val isUserEnabled: Boolean
        get() = PrefsGlobal.getInstance().get(PREF_KEY_ENABLED, false)

    /** Some module added a beacon service this device can run. */
    fun hasAvailableService(): Boolean = delegates.any { it.isAvailable() }

    /** Beacon features are on: the user wants them and a service can run them. */
    fun isFeatureEnabled(): Boolean = isUserEnabled && hasAvailableService()

    /**
     * Keeps the user's choice and starts (or stops) the available beacon services; [callback]
     * gets whether that was done.
     */
    fun setUserEnabled(activity: FragmentActivity?, enabled: Boolean, callback: OnFinishListener?) {
        PrefsGlobal.getInstance().put(PREF_KEY_ENABLED, enabled)
        running.clear()
        delegates.filter { it.isAvailable() }.forEach { delegate ->
            if (enabled) {
                running.add(delegate.enable().subscribe({ }, { Log.w(TAG, it.toString()) }))
            } else {
                delegate.disable()
            }
        }
        callback?.onFinish(true)
    }

    companion object {
        private const val TAG = "BeaconDelegateManager"
        const val PREF_KEY_ENABLED = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }
}
