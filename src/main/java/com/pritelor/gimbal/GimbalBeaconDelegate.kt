/*
 * Decides whether the Gimbal beacon SDK may run on this device and, if it may, turns Gimbal place
 * events into a stream of BeaconVisit values. enable checks availability and the API key. Then, on
 * the main thread, it sets the key, records the user's consent with PrivacyManager, marks the
 * delegate running and subscribes to a GimbalVisitObservable built on the shared place manager
 * delegate. disable and isRunning use the same running flag, and isRunning also asks the place
 * manager whether it is monitoring. Availability combines configuration switches with Bluetooth
 * LE, security patch, OS release and device model checks.
 */
package com.pritelor.gimbal

import android.content.pm.PackageManager
import android.os.Build
import com.pritelor.beacon.BeaconDelegate
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.config.CONFIG
import com.pritelor.core.util.DeviceUtil
import com.pritelor.gimbal.config.GimbalConfig
import com.ralrelix.android.Gimbal
import com.ralrelix.android.PrivacyManager
import com.ralrelix.android.PrivacyManager.ConsentState
import com.ralrelix.android.PrivacyManager.ConsentType
import com.selbero.azimov.Controller
import com.selbero.azimov.util.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.atomic.AtomicBoolean

class GimbalBeaconDelegate : BeaconDelegate {

    /**
     * Set true once enable's chain gets past the consent step, and set false by disable or by an
     * enable that finds the SDK unavailable; disposing the visit stream does not clear it, which
     * is why isRunning also asks the place manager.
     */
    private var running = AtomicBoolean()
    /**
     * One instance serves every stream that enable creates and is also read by isRunning, so both
     * work against the same SDK place manager.
     */
    private val placeManagerDelegate = GimbalPlaceManagerDelegate()
    private val gimbalConfig = GimbalConfig()

    override fun enable(): Flowable<BeaconVisit> {

        if (isAvailable() && hasApiKey()) {

            // subscribeOn and observeOn both use the main thread, so setting the key, pushing
            // consent and subscribing to the visit stream all run there, in that order.
            return Single.just(gimbalConfig.apiKey())
                .observeOn(AndroidSchedulers.mainThread())
                .map { apiKey -> Gimbal.setApiKey(Controller.getInstance(), apiKey) }
                .map { hasAgreedToTOS() }
                .doOnSuccess { running.set(true) }
                .toObservable()
                .flatMap { GimbalVisitObservable(placeManagerDelegate) }
                .toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(AndroidSchedulers.mainThread())
        } else {

            // Clears a flag left true by an earlier successful enable, so isRunning reports false.
            running.set(false)

            // Flowable.never emits nothing and never completes, so subscribers wait instead of
            // receiving an error.
            return Flowable.never()
        }
    }

    override fun disable() {
        if (isAvailable()) {
            running.set(false)
        }
    }

    override fun isRunning(): Boolean {
        // All three must hold; for example, a flag still true after the API key was blanked in
        // config reports false.
        return hasApiKey() && running.get() && placeManagerDelegate.isMonitoring()
    }

    override fun isAvailable(): Boolean {
        return gimbalConfig.beaconGimbalAllEnable() && isDeviceSupported()
    }

    override fun requiresBluetooth(): Boolean {
        return gimbalConfig.beaconGimbalBluetoothRequired()
    }

    override fun requiresGPS(): Boolean {
        return gimbalConfig.beaconGimbalGpsRequired()
    }

    private fun isDeviceSupported(): Boolean {

        val context = Controller.getContext()

        // Check BT
        if (gimbalConfig.beaconGimbalBluetoothRequired() && context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            return false
        }

        // Check security patches
        val minSupportedPatch = gimbalConfig.beaconGimbalAndroidMinimumSecurityPatch()[Build.VERSION.SDK_INT]
        // The minimum patch is looked up by the current SDK_INT; an API level with no entry in the
        // map skips this check.
        if (minSupportedPatch != null) {
            if (DeviceUtil.hasSecurityPatch(Build.VERSION.SDK_INT, minSupportedPatch) == false) {
                return false
            }
        }

        // Check denied OS versions
        val deniedVersions =
            CONFIG.beaconAndroidDeniedOsVersions()?.split(",")?.map { version ->
                if (Build.VERSION.RELEASE == version) {
                    // Because map is inline, this return leaves isDeviceSupported itself, so a
                    // listed release equal to Build.VERSION.RELEASE ends the whole check with
                    // false.
                    return false
                }
            }

        // We ONLY check for device models if the remote config returns them, if not we assume the device is good
        val deniedDevices = CONFIG.beaconAndroidDevices()?.split(",")
        if (deniedDevices != null) {
            if (deniedDevices.isNotEmpty()) {
                return deniedDevices.any { device -> Build.MODEL.startsWith(device) }
            } else {
                return false
            }
        }

        return true
    }

    private fun hasApiKey(): Boolean {
        // A blank key, including one of only whitespace, stops enable before any SDK call.
        if (gimbalConfig.apiKey().isBlank()) {
            Log.w(TAG, "AUTH_gimbal_api_key is not set")
            return false
        }

        return true
    }

    /**
     * Should be set if the user has provided consent to use Gimbal data
     */
    private fun hasAgreedToTOS(): Boolean {

        // Let's make sure the user agreed to the TOS
        val hasAgreedToTOS = gimbalConfig.tosAccepted()

        val consentState = if (hasAgreedToTOS) {
            ConsentState.CONSENT_GRANTED
        } else {
            ConsentState.CONSENT_REFUSED
        }
        // Consent is pushed to the SDK on every enable, so a refusal after an earlier grant
        // switches the SDK to refused.
        PrivacyManager.getInstance().setUserConsent(ConsentType.PLACES_CONSENT, consentState)
        if (!hasAgreedToTOS) {
            Log.w(TAG, "Warning: Consent has not been granted. Gimbal Beacons may not work.")
        }

        return hasAgreedToTOS
    }

    companion object {
        const val TAG = "GimbalBeaconDelegate"
    }
}
