package com.pritelor.core.model

import android.content.Context
import android.net.Uri
import android.os.Build

import com.pritelor.appdatabase.AppData
import com.pritelor.config.CONFIG
import com.pritelor.core.AppComponent
import com.pritelor.core.util.DeviceUtil
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.attendee.AttendeeDbVersion
import com.pritelor.database.schedule.ScheduleDbVersion
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.R
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Maintain the current App info during your session,
 * like the current group code
 *
 * This provider notifies changes,
 * that the app config would not for example
 *
 */
class AppInfoProvider constructor(
    private val context: Context,
    private val product: Product,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : AppComponent {

    companion object {

        const val TAG = "AppInfoProvider"

        /**
         * Preference key to store the current event code.
         */
        const val PREF_EVENT_CODE = "currentDbName"

        /**
         * Preference key to store the last used event code.
         */
        const val PREF_LAST_EVENT_CODE = "lastEventCode"

        private const val PREF_CLUSTER_GROUP = "app_info_cluster_group"
        private const val PREF_CLIENT_CODE = "app_info_client_code"
        private const val PREF_ATTENDEE_GROUP_CODE = "app_info_attendee_group_code"
        private const val PREF_PLAYSTORE_UPGRADE_URL = "playstore_upgrade_url"
        private const val PREF_APPSTORE_UPGRADE_URL = "appstore_upgrade_url"

    }

    class Fields {
        var deviceId: String? = null
        var deviceBrand: String? = null
        var deviceName: String? = null
        var deviceModel: String? = null
        var advertisingId: String? = null
        var androidVersion: String? = null
        var packageName: String? = null
        var productVersion: String? = null
        var versionName: String? = null
        var versionCode: Int = 0
        var appCode: String? = null
        var eventbaseUri: Uri? = null
        var eventCode: String? = null
        var rootDetection: String? = null
        var event: EventDTO? = null
        var scheduleDatabaseVersion: Int = 0
        var attendeeDatabaseVersion: String? = null
        var clusterGroup: String? = null
        var attendeeGroupCode: String? = null
        var playStoreUpgradeUrl: String? = null
        var appStoreUpgradeUrl: String? = null
        var clientCode: String? = null
    }

    /**
     * Fields is mutable and written from several coroutines without locking; AppInfo(fields) takes
     * a snapshot at the time it is built.
     */
    internal val fields = Fields()

    /**
     * A BehaviorSubject replays the latest AppInfo to new subscribers; it holds nothing until the
     * first notifyAppInfo runs.
     */
    private val appInfoSubject = BehaviorSubject.create<AppInfo>()

    /******************************************************
     *
     * INITIALIZE
     *
     ******************************************************/

    override fun init() {
        // register the otto bus
        BusProvider.register(this)

        val pref = Prefs.getInstance()
        val prefGlobal = PrefsGlobal.getInstance()

        // fetch the device-id
        val deviceId = DeviceUtil.getDeviceId(context)

        // The fields are filled in before any coroutine below starts, so the first notification
        // never sees them unset. A null device id is stored as an empty string.
        fields.apply {
            this.deviceId = deviceId ?: ""
            this.deviceBrand = Build.BRAND
            this.deviceName = Build.DEVICE
            this.deviceModel = Build.MODEL
            this.androidVersion = Build.VERSION.RELEASE
            this.packageName = context.packageName
            // eventbase core
            this.productVersion = context.getString(R.string.product_version)
            this.versionName = com.selbero.azimov.util.Util.getVersionName()
            this.versionCode = com.selbero.azimov.util.Util.getVersionCode()
            // app details
            this.appCode = context.getString(R.string.app_code)
            // update the client code from the shared preferences
            this.clientCode = prefGlobal.get(PREF_CLIENT_CODE, context.getString(R.string.client_code))
            // assign the event-code as current through setter
            assignEventCode(getEventCode())
            // check if we should report root-detection
            this.rootDetection = CONFIG.shouldCheckRoot().toString()
            // The base URL is read once at init; later endpoint changes are not reflected in
            // fields.
            this.eventbaseUri = Uri.parse(EbApiEndpoint.getBaseUrl())
            // update the cluster group from the shared preferences
            this.clusterGroup = prefGlobal.get(PREF_CLUSTER_GROUP, context.getString(R.string.cluster_group))
            // the attendee group code
            this.attendeeGroupCode = pref.get(PREF_ATTENDEE_GROUP_CODE, "")
            // the upgrade urls, null when empty
            this.playStoreUpgradeUrl = prefGlobal.get(PREF_PLAYSTORE_UPGRADE_URL, "").takeUnless { it.isNullOrEmpty() }
            this.appStoreUpgradeUrl = prefGlobal.get(PREF_APPSTORE_UPGRADE_URL, "").takeUnless { it.isNullOrEmpty() }
            // clear the cluster group when empty etc
            if (this.clusterGroup.isNullOrEmpty()) {
                this.clusterGroup = null
            }
        }

        // then fetch advertising-id
        coroutineScope.launch(Dispatchers.Default) {
            // The advertising id is fetched off the init path; until this finishes, snapshots
            // carry a null advertisingId.
            fields.advertisingId = Util.getAdvertisingId()
            notifyAppInfo()
        }

        // keep the attendee database version up to date
        coroutineScope.launch(Dispatchers.Default) {
            // This collection stays active for the scope's lifetime; every emitted database,
            // including null, updates the version and notifies. A database whose version is not an
            // AttendeeDbVersion yields null.
            product.get<DatabaseComponent>().attendeeDatabaseUseCase().database().collect { database ->
                fields.attendeeDatabaseVersion =
                    (database?.currentVersion() as? AttendeeDbVersion)?.toString()
                notifyAppInfo()
            }
        }

        // keep the schedule database version up to date
        coroutineScope.launch(Dispatchers.Default) {
            // A null database or a version that is not a ScheduleDbVersion maps to 0.
            product.get<DatabaseComponent>().scheduleDatabaseUseCase().database().collect { database ->
                fields.scheduleDatabaseVersion =
                    (database?.currentVersion() as? ScheduleDbVersion)?.value?.toInt() ?: 0
                notifyAppInfo()
            }
        }

        // set the current event
        setEvent(fields.eventCode)
    }

    /******************************************************
     *
     * PUBLIC METHODS
     *
     ******************************************************/

    /**
     * Will get a snapshot of the current app info.
     */
    fun getAppInfo() = AppInfo(fields)

    /**
     * Will get an observable representation of the app-info,
     * the [Observable] will be pushed whenever changes are detected.
     */
    fun appInfo(): Observable<AppInfo> = appInfoSubject

    /**
     * Get the current eventbase app event-code from resources
     *
     * @return the app event code
     *
     */
    fun getDefaultEventCode() = context.getString(R.string.event_code)

    /**
     * Get the current eventbase app event-code from
     * global preferences.
     *
     */
    private fun getEventCode() = PrefsGlobal.getInstance().get(PREF_EVENT_CODE, "")

    /**
     * Get the last event-code used,
     * this may return an empty string if no last-event was registered.
     *
     */
    fun getLastEventCode() = PrefsGlobal.getInstance().get(PREF_LAST_EVENT_CODE, "")

    /**
     * Set the current event code and load its event.
     * An empty or null code clears the stored current event code.
     *
     * @param eventCode a valid event code
     *
     */
    fun setEventCode(eventCode: String?) {
        // Only a non-empty code is stored, and it also becomes the last event code, so the last
        // code survives a later clear. A null or empty code removes only the current code.
        if (!eventCode.isNullOrEmpty()) {
            // set the preference
            PrefsGlobal.getInstance().put(PREF_EVENT_CODE, eventCode)
            // set the last event code
            PrefsGlobal.getInstance().put(PREF_LAST_EVENT_CODE, eventCode)
        } else {
            PrefsGlobal.getInstance().remove(PREF_EVENT_CODE)
        }

        // assign the event-code
        assignEventCode(eventCode)

        // set the event
        setEvent(eventCode)
    }

    /**
     * Reloads the event from the stored current code, which may be empty after a clear; an empty
     * code is still passed to the store.
     */
    fun refreshEvent() {
        Log.i(TAG, "refreshEvent()")
        // set the event
        setEvent(getEventCode())
    }

    /**
     * A null argument falls back to the resource default, while an empty string is kept as given;
     * either way an empty result becomes null and is stored as such.
     */
    fun setClusterGroup(clusterGroup: String?) {
        // get the cluster-group
        var resolvedClusterGroup: String? = clusterGroup ?: context.getString(R.string.cluster_group)

        // set to null if empty
        // this will result in the default-flow
        if (resolvedClusterGroup.isNullOrEmpty()) {
            resolvedClusterGroup = null
        }

        // update the cluster-group
        fields.clusterGroup = resolvedClusterGroup

        // update preference
        PrefsGlobal.getInstance().put(PREF_CLUSTER_GROUP, resolvedClusterGroup)

        // notify the app-info
        notifyAppInfo()
    }

    /**
     * Null or empty falls back to the resource client code, so fields.clientCode is never set
     * empty from here unless the resource is empty.
     */
    fun setClientCode(clientCode: String?) {
        // get the client-code
        val resolvedClientCode = if (clientCode.isNullOrEmpty()) {
            // fallback to resources
            context.getString(R.string.client_code)
        } else {
            // assign the client-code
            clientCode
        }

        // update the client-code
        fields.clientCode = resolvedClientCode

        // update preference
        PrefsGlobal.getInstance().put(PREF_CLIENT_CODE, resolvedClientCode)

        // notify the app-info
        notifyAppInfo()
    }

    /**
     * This is stored in Prefs rather than PrefsGlobal, unlike the other codes here.
     */
    fun setAttendeeGroupCode(attendeeGroupCode: String) {
        // update the attendee-group-code
        fields.attendeeGroupCode = attendeeGroupCode

        // update preference
        Prefs.getInstance().put(PREF_ATTENDEE_GROUP_CODE, attendeeGroupCode)

        // notify the app-info
        notifyAppInfo()
    }

    /******************************************************
     *
     * INTERNAL METHODS
     *
     ******************************************************/

    /**
     * Set the current event based on the store.
     *
     * @param eventCode the event code
     */
    private fun setEvent(eventCode: String?) {
        Log.i(TAG, "setEvent($eventCode): start")

        // by setting it inside the coroutine we get the benefit of
        // the all set code depending on the event being applied before we continue

        runBlocking {
            Log.i(TAG, "setEvent - runBlocking start")

            // Runs under runBlocking, so the caller's thread waits for the event store lookup; the
            // event is in fields before init or setEventCode returns. A null app code or event
            // code leaves the event null without a lookup.
            fields.event = if (fields.appCode == null || eventCode == null) {
                null
            } else {
                product.get<AppData>().eventStore.getEvent(
                    fields.appCode!!,
                    eventCode,
                )
            }

            notifyAppInfo()

            Log.i(TAG, "setEvent - runBlocking end")
        }
    }

    /**
     * Only updates the field, with no persistence and no notification; callers rely on setEvent to
     * notify.
     */
    private fun assignEventCode(eventCode: String?) {
        Log.i(TAG, "assignEventCode($eventCode)")
        fields.eventCode = eventCode
    }

    fun setPlayStoreUpgradeUrl(url: String?) {
        // Empty or null input gives an empty string here, while init turns an empty stored value
        // into null; the two paths give different values for the same input. The raw argument,
        // null included, goes to preferences.
        fields.playStoreUpgradeUrl = if (url.isNullOrEmpty().not()) url else ""

        // update preference
        PrefsGlobal.getInstance().put(PREF_PLAYSTORE_UPGRADE_URL, url)

        // notify the app-info
        notifyAppInfo()
    }

    fun setAppStoreUpgradeUrl(url: String?) {
        // Same handling as the Play Store URL: an empty string here, but null after a restart.
        fields.appStoreUpgradeUrl = if (url.isNullOrEmpty().not()) url else ""

        // update preference
        PrefsGlobal.getInstance().put(PREF_APPSTORE_UPGRADE_URL, url)

        // notify the app-info
        notifyAppInfo()
    }

    /******************************************************
     *
     * NOTIFICATION
     *
     ******************************************************/

    internal fun notifyAppInfo() {
        Log.i(TAG, "notifyAppInfo()")

        // Each notification posts a fresh AppInfo snapshot on Default; the snapshot and push run
        // under one lock, so pushes never overlap and the last push reflects fields at the time
        // it runs.
        coroutineScope.launch(Dispatchers.Default) {
            // update the subject
            synchronized(appInfoSubject) {
                appInfoSubject.onNext(getAppInfo())
            }
        }
    }

}
