/*
 * Builds one SDK core backed by a native object: the private constructor creates that object
 * through JNI, wraps each native sub-manager it hands out in a Kotlin manager, and wires GPS, BLE,
 * sensor and network suppliers around them. The companion's with() stores the supplied
 * credentials. If they match the stored ones and an instance exists, it returns that instance
 * unchanged; otherwise it stops the live instance and sends fresh PointrParams to the kept or
 * newly created one. start() and stop() drive the managers and the native core. setState applies
 * numeric state codes, and most accessors return null while the state is OFF. An optional
 * foreground service and CPU wake lock start only when stored flags, permissions, params and app
 * state all allow it.
 */
package com.brabevel.core.management

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.text.TextUtils
import android.util.ArrayMap

import com.brabevel.BeaconScanner
import com.brabevel.BleScanner
import com.brabevel.CppBackedManager
import com.brabevel.GpsLocationRequester
import com.brabevel.core.positioning.internal.gps.GpsTracker
import com.brabevel.NetworkAdvertiser
import com.brabevel.ProxyAddressResolver
import com.brabevel.core.analytics.AnalyticsManager
import com.brabevel.core.analytics.AnalyticsManagerImpl
import com.brabevel.core.bluetooth.BluetoothAdapterWrapper
import com.brabevel.core.connectivity.NetworkCoordinator
import com.brabevel.core.db.InternalKeyValueStore
import com.brabevel.core.db.KeyValueStore
import com.brabevel.core.debug.PointrDebug
import com.brabevel.core.feature.FeatureAvailabilityCoordinator
import com.brabevel.core.featuretype.FeatureTypeCoordinator
import com.brabevel.core.geojson.Feature
import com.brabevel.core.graph.GraphManager
import com.brabevel.core.graph.impl.GraphManagerImpl
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.internal.GeofenceManagerImpl
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.LicenseKeyMap
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.management.models.PointrEnvironment
import com.brabevel.core.management.models.PointrParams
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.obstacle.ObstacleManager
import com.brabevel.core.obstacle.impl.ObstacleManagerImpl
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.pathfinding.PathManagerImpl
import com.brabevel.core.performance.PerformanceManager
import com.brabevel.core.performance.PerformanceManagerImpl
import com.brabevel.core.positioning.internal.LocationDataSupplierImpl
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.sensor.SensorDataSupplierImpl
import com.brabevel.core.service.PointrService
import com.brabevel.core.service.PointrServiceParams
import com.brabevel.core.site.SiteManager
import com.brabevel.core.site.SiteManagerImpl
import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.DeviceUtils
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PermissionRegistry

import java.util.EnumMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only with() in the companion constructs this class and keeps the result in instance. The
 * companion's init loads the native library during class initialisation, so it always runs before
 * this constructor calls any external function.
 */
@Suppress("KotlinJniMissingFunction", "UNUSED_PARAMETER")
class Pointr private constructor(context: Context, version: String) : PTRAdvertiserImpl<PointrListener>() {
    /**
     * Cached pool used only to deliver onStateUpdated callbacks, so listeners run on pool threads
     * rather than on the thread that called setState.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Starts as OFF and changes only inside setState. Every accessor below that gates on state
     * compares against OFF alone, so failure states still hand out managers.
     */
    var state = State.OFF
        private set

    /**
     * Created by startAsForegroundService when keepCpuOn is true and released in
     * stopForegroundService. Its isHeld check stops a second acquire while one is outstanding.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Set by startAsForegroundService and never cleared in this class. startServiceIfEligible
     * refuses to start the service while it is null.
     */
    private var serviceParams: PointrServiceParams? = null
    /**
     * Guards the service so only one start intent goes out until stopForegroundService or a failed
     * start resets the flag.
     */
    private val serviceStarted = AtomicBoolean(false)
    /**
     * The application context is kept so this long-lived singleton does not hold on to an
     * Activity.
     */
    private val context: Context = context.applicationContext

    /**
     * Handle to the native core. Every get*0 call derives a sub-manager handle from it, so init
     * must create it before anything else.
     */
    private val cppPointr: CppSharedPtr

    /**
     * Backed by native internal storage. This class writes the POINTR_STARTED_AS_SERVICE,
     * POINTR_KEEP_CPU_ON and POINTR_STATE keys into it.
     */
    internal val keyValueStore: InternalKeyValueStore

    internal val configurationManager: ConfigurationManager
    internal val appStateManager: AppStateManager
    private val locationSharingManager: LocationSharingManager
    private val poiManagerImpl: PoiManagerImpl
    private val geofenceManager: GeofenceManagerImpl
    private val userManagerImpl: UserManager
    private val dataManagerImpl: DataManager
    private val pathManagerImpl: PathManagerImpl
    private val analyticsManagerImpl: AnalyticsManagerImpl
    private val positionManagerImpl: PositionManagerImpl
    private val siteManagerImpl: SiteManagerImpl
    private val obstacleManager: ObstacleManagerImpl
    private val graphManager: GraphManagerImpl
    private val permissionManagerImpl: PermissionManagerImpl
    private val featureAvailabilityCoordinator: FeatureAvailabilityCoordinator
    private val featureTypeCoordinator: FeatureTypeCoordinator
    private val networkCoordinator: NetworkCoordinator

    private val pointrDebug: PointrDebug

    /**
     * Non-negative codes run from OFF up to RUNNING; negative codes are the four failure states.
     * setState receives these integers and maps them back through valueOf(Int).
     */
    enum class State(private val value: Int) {
        OFF(0),
        CONFIGURING(1),
        VALIDATING(2),
        REGISTERING(3),
        RUNNING (4),
        FAILED_VALIDATION(-1),
        FAILED_REGISTRATION(-2),
        NO_INTERNET(-3),
        FAILED_INVALID_DEEPLINK_URL(-4);

        fun getVal() = value

        companion object {
            /**
             * Reverse lookup from code to constant, filled once from values(). valueOf(Int)
             * returns null for a code with no constant; for example, valueOf(5) gives null.
             */
            private val map: MutableMap<Int, State> = ArrayMap()

            init {
                for (s in values()) {
                    map[s.value] = s
                }
            }

            @JvmStatic
            fun valueOf(value: Int): State? {
                return map[value]
            }
        }
    }

    /**
     * Order matters here. keyValueStore, configurationManager and appStateManager must exist
     * before buildGeofenceScanner runs for bleScanner, because it casts and reads the latter two.
     * The permission manager and featureAvailabilityCoordinator must exist before the GPS and BLE
     * wiring that takes them.
     */
    init {
        this.cppPointr = createCppPointrObject0(version)
        this.keyValueStore = InternalKeyValueStore(getCppInternalDataStorage0(cppPointr))
        this.configurationManager = ConfigurationManagerImpl(getCppConfigurationManager0(cppPointr))
        // The listener added next retries the service start whenever the app reaches state 2,
        // which undoes the skip startServiceIfEligible makes while the app is in the background.
        this.appStateManager = AppStateManagerImpl(getAppStateCppManager0(cppPointr), this.context)
        (appStateManager as CppBackedManager<AppStateManager.Listener>).addListener(
            AppStateManager.Listener { appState, _ ->
                // 2 is the foreground app state
                if (appState == 2) {
                    startServiceIfEligible()
                }
            }
        )
        this.locationSharingManager = LocationSharingManagerImpl(getCppLocationSharingManager0(cppPointr))
        this.poiManagerImpl = PoiManagerImpl(getCppPoiManager0(cppPointr))
        this.geofenceManager = GeofenceManagerImpl(getCppGeofenceManager0(cppPointr), configurationManager)
        this.userManagerImpl = UserManagerImpl(getCppUserManager0(cppPointr))
        this.dataManagerImpl = DataManagerImpl(getCppDataManager0(cppPointr))
        this.pathManagerImpl = PathManagerImpl(getCppPathManager0(cppPointr))
        this.analyticsManagerImpl = AnalyticsManagerImpl(getCppAnalyticsManager0(cppPointr))
        this.positionManagerImpl = PositionManagerImpl(getCppPositionManager0(cppPointr))
        this.siteManagerImpl = SiteManagerImpl(getCppSiteManager0(cppPointr))
        this.obstacleManager = ObstacleManagerImpl(getCppObstacleManager0(cppPointr))
        this.graphManager = GraphManagerImpl(getCppGraphManager0(cppPointr))
        // A single registry instance is shared by the permission manager and
        // featureAvailabilityCoordinator, so both read the same permission records.
        val permissionRegistry = PermissionRegistry(this.context)
        this.permissionManagerImpl = PermissionManagerImpl(this.context, permissionRegistry)
        permissionManagerImpl.addListener(PermissionStateListener(this))
        this.featureAvailabilityCoordinator = FeatureAvailabilityCoordinator(
            getFeatureAvailabilityCoordinator0(cppPointr),
            this.context,
            keyValueStore,
            permissionRegistry,
            permissionManagerImpl
        )
        this.featureTypeCoordinator = FeatureTypeCoordinator(getFeatureTypeCoordinator0(cppPointr))

        // gpsTracker, bleScanner and both data suppliers are local values. After init they are
        // reachable only through locationDataSupplier and pointrDebug.
        val gpsTracker = GpsTracker(
            configurationManager,
            appStateManager,
            GpsLocationRequester(this.context, permissionManagerImpl),
            featureAvailabilityCoordinator
        )
        // Scan periods are fixed once, here, from the app state at construction time; nothing in
        // this class rebuilds the scanner when the app state changes later.
        val bleScanner = BleScanner(this.context, buildGeofenceScanner(), appStateManager, featureAvailabilityCoordinator)

        // configurationManager fills two separate constructor parameters of the supplier.
        val locationDataSupplier = LocationDataSupplierImpl(
            getCppLocationDataSupplier0(cppPointr),
            this.context,
            configurationManager,
            configurationManager,
            appStateManager,
            gpsTracker,
            bleScanner
        )

        val sensorDataSupplier = SensorDataSupplierImpl(
            getCppSensorDataSupplier0(cppPointr),
            this.context
        )

        networkCoordinator = NetworkCoordinator(getCppNetworkCoordinator0(cppPointr), NetworkAdvertiser(this.context))

        // pointrDebug is the only field that holds the location and sensor suppliers built above.
        pointrDebug = PointrDebug(configurationManager, positionManagerImpl, locationDataSupplier, sensorDataSupplier)
    }

    /**
     * These externals are resolved from the "multiplatform" library loaded in the companion's
     * init. Each getter takes the core handle and returns a handle for one sub-component.
     */
    private external fun createCppPointrObject0(version: String): CppSharedPtr

    private external fun getAppStateCppManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppAnalyticsManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppConfigurationManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppDataManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppGeofenceManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppGraphManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppInternalDataStorage0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppLocationDataSupplier0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppLocationSharingManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppNetworkCoordinator0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppObstacleManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppPathManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppPoiManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppPositionManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppSensorDataSupplier0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppSiteManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getCppUserManager0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getFeatureAvailabilityCoordinator0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getFeatureTypeCoordinator0(pointr: CppSharedPtr): CppSharedPtr
    private external fun getLocation0(pointr: CppSharedPtr, key: String): LocationAware?
    private external fun saveLocation0(pointr: CppSharedPtr, key: String, location: CppSharedPtr?)
    private external fun setNetworkProxy0(pointr: CppSharedPtr, proxy: String)
    private external fun setParams0(pointr: CppSharedPtr, params: PointrParams)
    private external fun startCppPointr0(pointr: CppSharedPtr)
    private external fun stopCppPointr0(pointr: CppSharedPtr)
    /**
     * The ids and the data types travel as two parallel int arrays next to the timeout, and the
     * native side answers with a Boolean.
     */
    private external fun waitUntil0(pointr: CppSharedPtr, dataIds: IntArray, dataTypes: IntArray, timeout: Double): Boolean

    /**
     * Starts the foreground service only when all of these hold: the stored service flag is set,
     * location permission is granted (always or while in use), Bluetooth and notification
     * permissions are granted, and serviceParams is non-null. It then also refuses while the app
     * state is 3. It is called at the end of start() and from the foreground listener.
     */
    internal fun startServiceIfEligible() {
        if (this.keyValueStore.getBoolean("POINTR_STARTED_AS_SERVICE") &&
            this.permissionManagerImpl.hasLocationPermissionAlwaysOrWhileInUse &&
            this.permissionManagerImpl.hasBluetoothPermission &&
            this.permissionManagerImpl.hasNotificationPermission &&
            (this.serviceParams != null)
        ) {
            // 3 is the background app state
            if ((appStateManager as AppStateManagerImpl).appState == 3) {
                Plog.v("App is in background. Won't start pointr service")
                return
            }
            val context: Context = this@Pointr.context
            val params: PointrServiceParams = serviceParams!!
            val startPointrServiceIntent = Intent(context, PointrService::class.java)
            // The start action plus the params extra is what PointrService receives.
            startPointrServiceIntent.action = "ACTION_POINTR_SERVICE_START"
            startPointrServiceIntent.putExtra("POINTR_SERVICE_PARAMS", params)

            // compareAndSet lets only one caller through even when the foreground listener and
            // start() race, so the intent is sent at most once per started period.
            if (this.serviceStarted.compareAndSet(false, true)) {
                Plog.v("Starting pointr as a service")

                // A failed start clears serviceStarted, so a later call can try again.
                try {
                    // On Android, startForegroundService can throw, for example when the platform
                    // does not allow a foreground service to start at that moment.
                    this.context.startForegroundService(startPointrServiceIntent)
                } catch (e: Exception) {
                    this.serviceStarted.set(false)
                    Plog.w("Exception occurred while trying to start Pointr Service. ${e.message}")
                }
            }
        }
    }

    /**
     * Chooses scan settings by app state. State 3 gets the background scan and between-scan
     * periods with false as the fourth argument; any other state, for example 2, gets the
     * foreground periods with true.
     */
    private fun buildGeofenceScanner(): BeaconScanner {
        val geofenceManagerConfiguration = (configurationManager as ConfigurationManagerImpl).getGlobalConfiguration().geofenceManagerConfiguration
        val currentAppState = (appStateManager as AppStateManagerImpl).appState

        val backgroundMode = currentAppState == 3
        val bluetoothAdapterWrapper = BluetoothAdapterWrapper(this.context)

        return if (backgroundMode) {
            BeaconScanner(this.context, geofenceManagerConfiguration.scanPeriodBackground, geofenceManagerConfiguration.betweenScanPeriodBackground, false, bluetoothAdapterWrapper, configurationManager)
        } else {
            BeaconScanner(this.context, geofenceManagerConfiguration.scanPeriodForeground, geofenceManagerConfiguration.betweenScanPeriodForeground, true, bluetoothAdapterWrapper, configurationManager)
        }
    }

    /**
     * Captures state into current before queuing, so every listener receives the value at notify
     * time even if state changes before the executor runs the task.
     */
    private fun notifyStateListeners() = state.let { current -> advertise { listener -> this.executor.execute { listener.onStateUpdated(current) } } }

    /**
     * The !! throws for a code that no State constant carries. Passing the current state again
     * does nothing. For example, setState(-3) sets NO_INTERNET, logs NoInternet, notifies
     * listeners, then stores -3 under POINTR_STATE.
     */
    private fun setState(value: Int) {
        val pointrState = State.valueOf(value)!!
        if (state != pointrState) {
            state = pointrState

            when (state) {
                State.FAILED_VALIDATION -> Plog.e(ErrorCategory.PointrFailure, ErrorCause.ValidationFailed, null)
                State.FAILED_REGISTRATION -> Plog.e(ErrorCategory.PointrFailure, ErrorCause.RegistrationFailed, null)
                State.NO_INTERNET -> Plog.e(ErrorCategory.PointrFailure, ErrorCause.NoInternet, null)
                State.FAILED_INVALID_DEEPLINK_URL -> Plog.e(ErrorCategory.PointrFailure, ErrorCause.InvalidDeeplinkUrl, null)
                else -> {}
            }

            notifyStateListeners()

            // Stored as a Long, so readers must convert it back through State.valueOf(Int).
            keyValueStore?.putLong("POINTR_STATE", state.getVal().toLong())

            // Only RUNNING and OFF touch featureAvailabilityCoordinator; the other states leave it
            // as it was.
            when (state) {
                State.RUNNING -> {
                    featureAvailabilityCoordinator.start()
                }
                State.OFF -> {
                    featureAvailabilityCoordinator.stop()
                }
                else -> {}
            }
        }
    }

    /**
     * Saving null sends a null native pointer for the key.
     */
    fun clearLocation(key: String) = saveLocation(key, null)

    /**
     * Every gated accessor follows this pattern: log and return null when the state is OFF,
     * otherwise return the manager, even in a failure state. Callers must therefore handle null
     * until the first state change away from OFF.
     */
    val analyticsManager: AnalyticsManager? get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access AnalyticsManager - Pointr is not started.")
            null
        } else {
            analyticsManagerImpl
        }
    }

    fun getConfigurationManager(): ConfigurationManager? {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access ConfigurationManager - Pointr is not started.")
            null
        } else {
            configurationManager
        }
    }

    val dataManager: DataManager? get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Data Manager - Pointr is not started.")
            null
        } else {
            dataManagerImpl
        }
    }

    fun getFeatureTypeCoordinator(): FeatureTypeCoordinator? {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access FeatureTypeCoordinator - Pointr is not started.")
            null
        } else {
            featureTypeCoordinator
        }
    }

    fun getGeofenceManager(): GeofenceManager? {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Geofence Manager - Pointr is not started.")
            null
        } else {
            geofenceManager
        }
    }

    /**
     * Unlike most gated accessors, this one and getObstacleManager only log a warning and record
     * no PointrFailedToStart error.
     */
    fun getGraphManager(): GraphManager? {
        return if (state == State.OFF) {
            Plog.w("Cannot access GraphManager - Pointr is not started.")
            null
        } else {
            graphManager
        }
    }

    /**
     * Not gated by state, so the store can be used before start().
     */
    fun getKeyValueStore(): KeyValueStore {
        return this.keyValueStore
    }

    /**
     * Not gated by state; the read goes straight to the native core under the given key.
     */
    fun getLocation(key: String): LocationAware? = getLocation0(cppPointr, key)

    fun getLocationSharingManager(): LocationSharingManager? {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Location Sharing Manager - Pointr is not started.")
            null
        } else {
            locationSharingManager
        }
    }

    /**
     * Kept under the "mark-my-car" key. The getter returns null when the stored location is
     * missing or is not a Feature, and setting null clears the entry through saveLocation.
     */
    var myCarFeature: Feature?
        get() {
        val location = getLocation("mark-my-car")
        return if (location is Feature) {
            location
        } else {
            null
        }
    }
        set(feature) = saveLocation("mark-my-car", feature)

    fun getObstacleManager(): ObstacleManager? {
        return if (state == State.OFF) {
            Plog.w("Cannot access ObstacleManager - Pointr is not started.")
            null
        } else {
            obstacleManager
        }
    }

    val pathManager: PathManager? get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Path Manager - Pointr is not started.")
            null
        } else {
            pathManagerImpl
        }
    }

    /**
     * Not gated by state, so callers can request permissions before start().
     */
    val permissionManager: PermissionManager get() = this.permissionManagerImpl

    val poiManager: PoiManager? get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Poi Manager - Pointr is not started.")
            null
        } else {
            poiManagerImpl
        }
    }

    /**
     * This getter, positionManager and siteManager synchronize on the instance, the same monitor
     * used by start, stop and the service methods.
     */
    @Synchronized
    fun getPointrDebug(): PointrDebug? {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access PointrDebug - Pointr is not started.")
            null
        } else {
            pointrDebug
        }
    }

    val positionManager: PositionManager? @Synchronized get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Position Manager - Pointr is not started.")
            null
        } else {
            positionManagerImpl
        }
    }

    val siteManager: SiteManager? @Synchronized get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access Site site Manager - Pointr is not started.")
            null
        } else {
            siteManagerImpl
        }
    }


    val userManager: UserManager? get() {
        return if (state == State.OFF) {
            Plog.e(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart, null)
            Plog.w("Cannot access User Manager - Pointr is not started.")
            null
        } else {
            userManagerImpl
        }
    }

    /**
     * Passes the location's native pointer, or null when location is null.
     */
    fun saveLocation(key: String, location: LocationAware?) = saveLocation0(cppPointr, key, location?.cppSharedPtr)


    /**
     * Starts the app state, permission and network managers before the native core, and sets the
     * proxy after it. It does not change state itself. The service check comes last so it sees the
     * permission and app state just started.
     */
    @Synchronized
    fun start() {
        Plog.v("Starting Pointr")

        (appStateManager as AppStateManagerImpl).start()
        this.permissionManagerImpl.start()
        this.networkCoordinator.start()

        startCppPointr0(cppPointr)

        val proxyUrl: String? = ProxyAddressResolver.getProxyAddress(this.context)
        if (proxyUrl != null) {
            setNetworkProxy0(this.cppPointr, proxyUrl)
        } else {
            Plog.v("Proxy url is not available. Can't set the proxy")
        }

        // recheck the conditions
        startServiceIfEligible()
    }

    /**
     * serviceParams and the service flag are set before start() so the eligibility check inside
     * it can see them.
     */
    @Synchronized
    fun startAsForegroundService(params: PointrServiceParams, keepCpuOn: Boolean) {
        this.serviceParams = params
        this@Pointr.keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", true)
        start()
        // POINTR_KEEP_CPU_ON is written after start() returns, so the service launched inside
        // start() may run before this flag is stored.
        this@Pointr.keyValueStore.putBoolean("POINTR_KEEP_CPU_ON", keepCpuOn)

        // The lock is acquired with no timeout and is held until stopForegroundService releases
        // it. A repeat call while the lock is held neither acquires again nor replaces it.
        if (keepCpuOn) {
            if (this.wakeLock != null && (this.wakeLock as PowerManager.WakeLock).isHeld) {
                Plog.v("Wakelock is previously acquired and not released. Won't acquire again")
            } else {
                Plog.v("Acquiring CPU wakelock to keep CPU on")
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Pointr::PointrServiceWakelock")
                (this.wakeLock as PowerManager.WakeLock).acquire()
            }
        } else {
            Plog.v("Not acquiring a CPU wakelock for Pointr services")
        }
    }

    /**
     * Only logs; no recorder is started.
     */
    fun startRecorder() {
        Plog.v("Will not start recorder. It is not enabled with this SDK")
    }

    /**
     * Stops the permission and app state managers first, then the service and wake lock, then the
     * native core, and the network coordinator last. It does not set state, and it leaves instance
     * in place.
     */
    @Synchronized
    fun stop() {
        Plog.v("Stopping Pointr")

        this@Pointr.permissionManagerImpl.stop()
        (appStateManager as AppStateManagerImpl).stop()
        stopForegroundService()
        stopCppPointr0(cppPointr)

        this@Pointr.networkCoordinator.stop()
    }

    @Synchronized
    fun stopForegroundService() {
        if (this.serviceStarted.compareAndSet(true, false)) {
            val context: Context = this@Pointr.context
            val startPointrServiceIntent = Intent(context, PointrService::class.java)
            startPointrServiceIntent.action = "ACTION_POINTR_SERVICE_STOP"
            context.startService(startPointrServiceIntent)
        }
        this@Pointr.keyValueStore.putBoolean("POINTR_STARTED_AS_SERVICE", false)

        if (this.wakeLock != null && (this.wakeLock as PowerManager.WakeLock).isHeld) {
            (this.wakeLock as PowerManager.WakeLock).release()
        } else {
            Plog.v("Wakelock is not previously acquired. Won't release wakelock")
        }
    }

    /**
     * Only logs; no recorder is stopped.
     */
    fun stopRecorder() {
        Plog.v("Will not stop recorder. It is not enabled with this SDK")
    }

    /**
     * Converts both sets to int arrays in their iteration order. Each type is sent as its enum
     * ordinal, so the native side must share DataType's declaration order; for example, types at
     * ordinals 0 and 2 become [0, 2].
     */
    fun waitUntil(dataIds: Set<Int>, dataTypes: Set<DataType>, timeout: Double): Boolean {
        val ids = IntArray(dataIds.size)
        val types = IntArray(dataTypes.size)
        var index = 0
        dataTypes.forEach {
            types[index++] = it.ordinal
        }
        index = 0
        dataIds.forEach {
            ids[index++] = it
        }
        return waitUntil0(cppPointr, ids, types, timeout)
    }

    /**
     * Loading the library here ties it to class initialisation, before any instance or external
     * call.
     */
    companion object {
        init {
            System.loadLibrary("multiplatform")
        }

        /**
         * Exists independently of any instance, so it works before with() is called.
         */
        private val performanceManager = PerformanceManagerImpl()

        @JvmStatic
        fun getPerformanceManager(): PerformanceManager = performanceManager

        /**
         * The single shared instance. resetPointrInstance drops the reference without calling
         * stop().
         */
        internal var instance: Pointr? = null

        @JvmStatic
        fun getPointr(): Pointr? = instance

        @JvmStatic
        fun getSystemLanguageCode(context: Context): String = getSystemLocale(context).toString()

        /**
         * Returns the constant string, or "(Unknown)" when it is empty.
         */
        @JvmStatic
        fun getVersionName(): String = if (TextUtils.isEmpty("8.17.0")) "(Unknown)" else "8.17.0"

        @JvmStatic
        fun resetPointrInstance() {
            instance = null
        }

        /**
         * Sets the log level, then compares baseUrl, clientIdentifier, licenseKey and token with
         * the stored preferences. With a live instance and identical values it returns that
         * instance and sends no params. With any difference it stops that instance, then reuses it
         * with new params instead of creating another. On first use the stored values are null, so
         * the check fails and a new instance is created. The caller must call start() again after
         * an instance was stopped.
         */
        @JvmStatic
        fun with(context: Context, ptrParameters: PTRParams): Pointr? {
            val logLevel = ptrParameters.logLevel

            Plog.v("Updating log level to = [$logLevel]")
            Plog.setLogLevel(logLevel)

            var paramsAreIdentical = false

            val sharedPreferences = context.getSharedPreferences("PTRParams_prefs", Context.MODE_PRIVATE)

            if (ptrParameters.clientIdentifier == sharedPreferences.getString("clientID", null)
                && ptrParameters.licenseKey == sharedPreferences.getString("licenseKey", null)
                && ptrParameters.baseUrl == sharedPreferences.getString("baseUrl", null)
                && ptrParameters.token == sharedPreferences.getString("token", null))
                paramsAreIdentical = true

            instance?.let {
                if (paramsAreIdentical) {
                    Plog.i("--> A pointr instance with the same PTRParams is already present. Invoking Pointr.with(...) won't have any effect")
                    return instance
                }

                Plog.v("--> instance is NOT null")
                it.stop()
            }

            val prefsEditor = sharedPreferences.edit()
            prefsEditor.putString("baseUrl", ptrParameters.baseUrl)
            prefsEditor.putString("clientID", ptrParameters.clientIdentifier)
            prefsEditor.putString("licenseKey", ptrParameters.licenseKey)
            prefsEditor.putString("token", ptrParameters.token)
            // apply() writes to disk asynchronously; the in-memory preferences already hold the
            // new values for the next call.
            prefsEditor.apply()

            val version = getVersionName()
            val osVersion = Build.VERSION.SDK_INT.toString()
            val deviceBrand = Build.MANUFACTURER
            val deviceModel = Build.MODEL
            // Only the chosen environment gets a key, so licenseKeyMap has a single entry.
            val environmentKeys = EnumMap<PointrEnvironment, String>(PointrEnvironment::class.java)
            environmentKeys[ptrParameters.environment] = ptrParameters.licenseKey
            val licenseKeyMap = LicenseKeyMap(environmentKeys).licenseKeyMap

            // The path points into the app's files directory; this method does not check that the
            // file exists.
            val certPath = context.filesDir.absolutePath + "/cacert.pem"

            val params = PointrParams(
                certPath,
                ptrParameters.environment,
                context.filesDir.absolutePath,
                version,
                deviceModel,
                "Android",
                osVersion,
                deviceBrand,
                DeviceUtils.getDeviceId(context),
                DeviceUtils.getCountryCode(context),
                licenseKeyMap,
                ptrParameters.baseUrl,
                ptrParameters.clientIdentifier,
                getSystemLanguageCode(context),
                ptrParameters.token,
                context.applicationContext.javaClass.`package`!!.name
            )

            // An instance stopped above is kept; a new one is built only when none exists.
            if (instance == null) {
                Plog.i("--> creating new pointr instance")
                instance = Pointr(context, getVersionName())
            }

            // The params go to the native core on every path that gets this far, whether the
            // instance is new or reused.
            instance!!.setParams0(instance!!.cppPointr, params)

            return instance
        }

        /**
         * Takes the first configured locale and returns the JVM's available locale whose toString
         * matches it ignoring case, for example "en_US" against "en_us". When nothing matches, it
         * returns the system locale itself.
         */
        @JvmStatic
        fun getSystemLocale(context: Context): Locale {
            val systemLocale = context.resources.configuration.locales.get(0)

            for (availableLocale in Locale.getAvailableLocales()) {
                if (availableLocale.toString().lowercase(Locale.ROOT) == systemLocale.toString().lowercase(Locale.ROOT)) {
                    return availableLocale
                }
            }

            return systemLocale
        }
    }
}
