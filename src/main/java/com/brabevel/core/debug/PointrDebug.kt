/*
 * Drives simulated input into the SDK for testing by repeatedly pushing fixed beacon packets,
 * inertial sensor samples, GPS fixes, calculated locations and geofence events through the real
 * suppliers and managers passed to the constructor. Every simulation is a Runnable queued on the
 * single private executor; it reschedules itself after a short delay until its time limit passes
 * and then calls stop(). Because stop() cancels jobs on that shared executor, starting or ending
 * one simulation acts on the executor all the others use too. Public start methods are the entry
 * points, and the two update methods change runtime configuration to suit simulated runs.
 */
package com.brabevel.core.debug

import android.location.Location
import androidx.collection.ArrayMap
import com.brabevel.core.bluetooth.models.RawBeaconDataBuilder
import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.geofence.Geofence
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.management.models.MappedBeacon
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.sensor.SensorDataSupplierImpl
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.TimeUnit

/*
 * Debug helper that feeds simulated beacon, sensor, GPS, location and geofence input into the SDK.
 */
class PointrDebug(val configurationManager: ConfigurationManager, val positionManager: PositionManagerImpl, val locationDataSupplierImpl: LocationDataSupplierImpl, val sensorDataSupplierImpl: SensorDataSupplierImpl) {

    /**
     * Fixed signal strength stamped on every simulated beacon packet.
     */
    private val beaconRssi: Int = -40

    /**
     * Built on first access and then reused by both the exit path of startLocationSimulation and
     * startBeaconSimulation.
     */
    private val simulatorLocation: Location by lazy {
        createSimulatorLocation()
    }

    fun simulateLocation(calculatedLocation: CalculatedLocation) {
        // Hands one calculated location to the position manager immediately, with no repetition or
        // scheduling.
        WeakReference(this@PointrDebug).get()?.positionManager?.handleCalculatedLocation(calculatedLocation)
    }

    /**
     * isEnter true repeats the given location for durationInMillis; false instead sends the fixed
     * simulator GPS fix, cancels executor jobs, then runs 5 seconds of sensor samples.
     */
    fun startLocationSimulation(location: LocationAware, durationInMillis: Long = 5000, isEnter: Boolean) {
        if (isEnter) {
            startLocationSimulationRunnable(location, WeakReference(this@PointrDebug), durationInMillis)
        } else {
            startGpsSimulation(simulatorLocation)
            stop()
            startSensorSimulation(5, WeakReference(this@PointrDebug))
        }
    }

    /**
     * Default runs for 5 seconds; the end time is computed as an absolute timestamp when the task
     * is queued.
     */
    fun startGpsSimulation(location: Location, durationInSeconds: Long = 5) {
        startGpsSimulationRunnable(WeakReference(this@PointrDebug), location, durationInSeconds)
    }

    /**
     * Builds the fixed fix used for simulated GPS, reporting 5 m accuracy under its own provider
     * name.
     */
    private fun createSimulatorLocation(): Location {
        val location = Location("pointr-simulator")
        location.latitude = 41.44785616779197
        location.longitude = -18.77212941644781
        location.altitude = 0.0
        location.accuracy = 5f

        return location
    }


    fun startBeaconSimulation(beacon: MappedBeacon, beaconDurationInSeconds: Long = 5) {
        // The beacon UUID must match one configured UUID, ignoring case; on no match it logs and
        // returns before stopping anything, so running simulations keep going.
        if (!configurationManager.getGlobalConfiguration().sdkConfiguration.uuidList.any { it.equals(beacon.uuid, true) }) {
            Plog.e("SDK configuration does not have UUID: ${beacon.uuid}. Cannot simulate!!!")
            return
        }
        //Cleanup previous simulations
        stop()
        // The GPS fix is queued between two stop() calls, and only sensor and beacon tasks are
        // queued after the second one.
        startGpsSimulation(simulatorLocation)
        stop()

        startSensorSimulation(5, WeakReference(this@PointrDebug))
        startBeaconSimulationRunnable(WeakReference(this@PointrDebug), beacon, beaconDurationInSeconds)

    }

    /**
     * The duration becomes an absolute deadline here, so the default 10 seconds means now plus
     * 10,000 ms.
     */
    fun startGeofenceSimulation(geofence: Geofence, calculatedLocation: CalculatedLocation, durationInSeconds: Long = 10, isEnter: Boolean = true) {
        startGeofenceSimulationRunnable(geofence, WeakReference(this@PointrDebug), isEnter, calculatedLocation, System.currentTimeMillis() + (1000 * durationInSeconds))
    }

    /**
     * The foreground flag drives three GPS setters, while the background flag only sets background
     * tracking.
     */
    fun updateBleParams(beaconSilenceTime: Float = 2.0F, isGpsTrackingFgEnabled: Boolean = false, isGpsTrackingBgEnabled: Boolean = false) {
        // A fresh configuration carries only the fields set below into updateRuntimeConfiguration.
        val config = MutableConfiguration()
        config.positionManagerConfiguration.setIsGpsTrackingEnabledInForeground(isGpsTrackingFgEnabled)
        config.positionManagerConfiguration.setIsGpsTrackingEnabledInBackground(isGpsTrackingBgEnabled)
        config.positionManagerConfiguration.setIsGpsEnabled(isGpsTrackingFgEnabled)
        config.positionManagerConfiguration.setIsGpsTrackingEnabled(isGpsTrackingFgEnabled)
        config.positionManagerConfiguration.beaconSilenceTimeInSeconds = beaconSilenceTime
        configurationManager.updateRuntimeConfiguration(config)
    }

    fun updateGeofenceParameters(ignorePeriod: Float = 1.0F, recheckingPeriod: Float = 2.0F, beaconSilenceTime: Float = 2.0F) {
        val config = MutableConfiguration()
        // The same ignore period is applied to both global and level geofences.
        config.geofenceManagerConfiguration.globalGeofenceIgnorePeriodSinceLastTriggerInSeconds = ignorePeriod
        config.geofenceManagerConfiguration.levelGeofenceIgnorePeriodSinceLastTriggerInSeconds = ignorePeriod
        config.geofenceManagerConfiguration.geofenceRecheckingPeriodInSeconds = recheckingPeriod
        config.positionManagerConfiguration.beaconSilenceTimeInSeconds = beaconSilenceTime
        configurationManager.updateRuntimeConfiguration(config)
    }

    fun stop() {
        // Shared by every simulation, including each runnable that reaches its time limit.
        executor.cancelJobs()
    }

    /**
     * Constant samples pushed unchanged on every sensor tick.
     */
    private val accelerometerValues: FloatArray = floatArrayOf(0.00018333475F, -0.00016405364F, 0.0011869073F)
    private val gyroscopeValues: FloatArray = floatArrayOf(-0.00085102953F, 0.0024128866F, -0.9999967F)
    private val magnetometerValues: FloatArray = floatArrayOf(-0.0020973561F, 0.00015873322F, 0.00060465327F)
    private val rotationVectorValues: FloatArray = floatArrayOf(0.9999992F, -0.0012064584F, -0.00042547475F, -3.344047E-5F)

    /**
     * Declared after the lazy and value fields but only used inside methods, so it is initialised
     * before any simulation runs.
     */
    private val executor = PointrExecutor("PointrDebug", 19)

    private fun startBeaconSimulationRunnable(weakDebug: WeakReference<PointrDebug>, beacon: MappedBeacon, durationInSeconds: Long) {
        // Start time captured once; each tick measures elapsed time against it.
        val startDate = Date()
        val runnable = object : Runnable {
            override fun run() {
                val data = RawBeaconDataBuilder()
                        .setMajor(beacon.major.toShort())
                        .setMinor(beacon.minor.toShort())
                        .setUuid(beacon.uuid)
                        .setRssi(beaconRssi)
                        .setMetadata(ArrayMap<String, Any>())
                        .setTimestamp(System.currentTimeMillis())
                        .build()

                // A cleared reference or missing supplier is logged instead of feeding data, but
                // the loop still reschedules.
                if (weakDebug.get()?.locationDataSupplierImpl == null) {
                    Plog.e("Location Data Supplier is null")
                } else {
                    weakDebug.get()?.locationDataSupplierImpl?.feedBeaconData(data)
                }

                // Elapsed milliseconds are truncated to whole seconds, so with 5 seconds a tick at
                // 4,999 ms reschedules and one at 5,000 ms stops; at 100 ms spacing that is
                // roughly 50 packets.
                if (TimeUnit.SECONDS.convert(Date().time - startDate.time, TimeUnit.MILLISECONDS) < durationInSeconds) {
                    // Rescheduling goes through the weak reference, so if the instance is gone the
                    // loop simply ends without calling stop().
                    weakDebug.get()?.executor?.runOnBackgroundDelayed(100, this)
                } else {
                    weakDebug.get()?.stop()
                }
            }
        }
        executor.runOnBackground(runnable)
    }

    private fun startSensorSimulation(durationInSeconds: Long, weakDebug: WeakReference<PointrDebug>) {
        val startDate = Date()
        val runnable = object : Runnable {
            override fun run() {
                // Same four arrays every tick; nothing varies between samples.
                weakDebug.get()?.sensorDataSupplierImpl?.pushInertialSensorData(accelerometerValues, gyroscopeValues, magnetometerValues, rotationVectorValues)
                if (TimeUnit.SECONDS.convert(Date().time - startDate.time, TimeUnit.MILLISECONDS) < durationInSeconds) {
                    weakDebug.get()?.executor?.runOnBackgroundDelayed(100, this)
                } else {
                    weakDebug.get()?.stop()
                }
            }
        }
        executor.runOnBackground(runnable)
    }

    private fun startGpsSimulationRunnable(weakDebug: WeakReference<PointrDebug>, location: Location, durationInSeconds: Long) {
        // Seconds are converted to an absolute end time in milliseconds, 5 seconds giving now plus
        // 5,000 ms.
        val endRunnable = System.currentTimeMillis() + (1000 * durationInSeconds)
        val task = GpsSimulationRunnable(weakDebug, location, endRunnable)
        executor.runOnBackground(task)
    }

    private fun startLocationSimulationRunnable(location: LocationAware, weakDebug: WeakReference<PointrDebug>, duration: Long) {
        // Here the duration is already in milliseconds, so it is added directly to the current
        // time.
        val endRunnable = System.currentTimeMillis() + duration
        val task = object : Runnable {
            override fun run() {
                // Each tick rebuilds an indoor, active location from the LocationAware coordinates
                // and site, building and level.
                val calculatedLocation = CalculatedLocation(
                        location.location.lat,
                        location.location.lon,
                        location.location.site,
                        location.location.building,
                        location.location.level,
                        CalculatedLocation.LocationType.INDOOR,
                        CalculatedLocation.LocationState.ACTIVE
                )
                weakDebug.get()?.positionManager?.handleCalculatedLocation(calculatedLocation)
                // Compares against the absolute deadline and repeats every 200 ms until it passes.
                if (System.currentTimeMillis() < endRunnable) {
                    weakDebug.get()?.executor?.runOnBackgroundDelayed(200, this)
                } else {
                    weakDebug.get()?.stop()
                }
            }
        }
        executor.runOnBackground(task)
    }

    /**
     * The reference may be null here, unlike the other runnables; it is passed through unchanged.
     */
    private fun startGeofenceSimulationRunnable(geofence: Geofence, weakDebug: WeakReference<PointrDebug>?, isEnter: Boolean, calculatedLocation: CalculatedLocation, endRunnable: Long) {
        val task = GeofenceSimulationRunnable(geofence, weakDebug, isEnter, calculatedLocation, endRunnable)
        executor.runOnBackground(task)
    }
}
