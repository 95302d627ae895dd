/*
 * Reports analytics through the Segment SDK. enable builds the client, and every other public
 * operation goes through call, which does nothing until a client exists, reapplies the privacy
 * settings to the SDK context before each use and may flush afterwards. identify, track and screen
 * do their reporting on a background coroutine scope, while alias and group run on the caller's
 * thread. The user id is shared state guarded by the instance lock: setUserId writes it, and
 * identify and alias read it back inside that same lock. screen records the last path, which later
 * track calls use to fill in the current-screen property.
 */
package com.pritelor.analytics2.data.segment

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.AnalyticsConfig
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.DefaultRolesProvider
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.RolesProvider
import com.pritelor.analytics2.data.Screen
import com.pritelor.analytics2.data.getScreenMapping
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.DebugSettings
import com.pritelor.core.user.EventbaseAccount
import com.pritelor.core.user.User
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.util.DebugUtil
import com.selbero.azimov.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * AnalyticsService implementation that reports through the Segment SDK.
 */
class SegmentAnalyticsService internal constructor(
    private val context: Context,
    private val config: SegmentConfig,
    private val builder: SegmentBuilder,
    private val appInfoProvider: AppInfoProvider,
    private val component: AnalyticsComponent,
    private val helper: Helper,
    private val scope: CoroutineScope,
    private val rolesProvider: RolesProvider,
) : AnalyticsService {
    /**
     * Wires production defaults: a builder preset with the config's API key, the real Helper,
     * DefaultRolesProvider, and an IO scope whose SupervisorJob keeps one failed launched report
     * from cancelling the scope and the reports after it.
     */
    constructor(
        context: Context,
        config: SegmentConfig,
        appInfoProvider: AppInfoProvider,
        component: AnalyticsComponent,
    ) : this(
        context,
        config,
        SegmentBuilder.with(context).apiKey(config.apiKey),
        appInfoProvider,
        component,
        Helper(),
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
        DefaultRolesProvider,
    )

    /**
     * Its methods are open, so a subclass passed through the internal constructor can replace
     * build detection, the instant-sync setting and the global preferences.
     */
    open class Helper {
        open fun isDebugBuild(): Boolean = DebugUtil.isDebugBuild()

        open fun shouldFlushInstantly(): Boolean {
            return DebugSettings.getInstance().analyticsInstantSync
        }

        open fun globalSharedPrefs(): Preference {
            return PrefsGlobal.getInstance()
        }
    }

    /**
     * Null until enable builds a client, and null again after disable; while it is null, call
     * skips every report.
     */
    private var analytics: Analytics? = null

    /**
     * Runs sanitizeAnalytics before the consumer, so a switch to or from anonymous mode since the
     * last call applies to this report.
     */
    private fun call(canFlush: Boolean = true, analyticsConsumer: (Analytics) -> Unit) {
        analytics?.let { analytics ->
            sanitizeAnalytics(analytics)
            analyticsConsumer(analytics)

            // Passing canFlush as false lets disable and flush opt out, so a shut-down client is
            // not flushed and flush does not flush twice.
            if (canFlush && shouldInstantSync()) {
                analytics.flush()
            }
        }
    }

    /**
     * When isDebugBuild returns false, the instant-sync setting is ignored and batching is left to
     * the SDK.
     */
    private fun shouldInstantSync(): Boolean {
        return helper.isDebugBuild() && helper.shouldFlushInstantly()
    }

    override fun enable() {
        buildAnalytics()
    }

    /**
     * If builder.build returns null, the field is set to null and the service stays inert.
     * Otherwise the context is sanitized first, so the install or update event already carries the
     * privacy settings.
     */
    private fun buildAnalytics() {
        val analytics = builder.build()

        if (analytics != null) {
            sanitizeAnalytics(analytics)
            trackApplicationLifecycleEvents(analytics)
        }

        this@SegmentAnalyticsService.analytics = analytics
    }

    /**
     * A stored build of -1, the default when nothing is saved, means first run and sends
     * Application Installed. A different build sends Application Updated: stored 41 and current 42
     * give build 42 and previous_build 41. Equal builds send nothing.
     */
    private fun trackApplicationLifecycleEvents(analytics: Analytics) {
        val appInfo = appInfoProvider.getAppInfo()
        val currentVersion = appInfo.versionName
        val currentBuild = appInfo.versionCode

        val prefs = helper.globalSharedPrefs()
        val prevVersion = prefs.get(PREFS_KEY + VERSION_KEY, null)
        val prevBuild = prefs.get(PREFS_KEY + BUILD_KEY, -1)

        if (prevBuild == -1) {
            // These events go straight to the client rather than through call, so they never
            // trigger an instant flush.
            analytics.track(
                "Application Installed",
                Properties()
                    .putValue(VERSION_KEY, currentVersion)
                    .putValue(BUILD_KEY, currentBuild)
            )
        } else if (currentBuild != prevBuild) {
            analytics.track(
                "Application Updated",
                Properties()
                    .putValue(VERSION_KEY, currentVersion)
                    .putValue(BUILD_KEY, currentBuild)
                    .putValue(PREVIOUS_KEY + VERSION_KEY, prevVersion)
                    .putValue(PREVIOUS_KEY + BUILD_KEY, prevBuild)
            )
        }

        // Written after tracking in every case, so the next enable compares against this run's
        // version and build.
        prefs.put(PREFS_KEY + VERSION_KEY, currentVersion)
        prefs.put(PREFS_KEY + BUILD_KEY, currentBuild)
    }

    /**
     * Shuts the client down without flushing, then drops it, so later calls are no-ops until
     * enable builds a new one.
     */
    override fun disable() {
        call(canFlush = false) { it.shutdown() }
        analytics = null
    }

    override fun reset() {
        // With a null user, alternativeExternalUserId returns null and the cluster branch is
        // skipped, so the stored id is cleared before the SDK reset.
        setUserId(null, null)
        call { it.reset() }
    }

    override fun flush() {
        call(canFlush = false) { it.flush() }
    }

    override fun identify(user: User?) {
        call { analytics ->
            scope.launch {
                // Config and app info are read when the coroutine runs, not when identify is
                // called.
                val config = component.config
                val appInfo = appInfoProvider.getAppInfo()
                val currentUser = when {
                    // In anonymous mode the user is dropped, so no user traits or external ids are
                    // added and setUserId stores null.
                    config.isAnonymous -> null
                    else -> user
                }

                // setUserId is itself synchronized on this instance, and the lock is reentrant, so
                // acquiring it again inside this block is fine.
                val identifiedUserId = synchronized(this@SegmentAnalyticsService) {
                    setUserId(currentUser, appInfo)
                    userId
                }

                val traits: Traits = Traits() // Create blank traits.

                // Add user traits
                addIdentifyTraits(traits, currentUser)
                addExternalIdTraits(traits, currentUser)

                // Add any relevant app info traits
                addAppInfoTraits(traits, appInfo, config)

                // Add any custom roles who were extracted via the RolesProvider strategy
                traits.putValue(TRAITS_ROLES_KEY, rolesProvider.getRolesList())

                // Uses the id captured together with setUserId, so a setUserId from another call
                // does not change the id sent.
                analytics.identify(identifiedUserId, traits, null)
            }
        }
    }

    /**
     * A null group is ignored. The group's traits are copied into fresh Traits and sent under
     * group.id.
     */
    override fun group(group: Group?) {
        group?.let {
            call { analytics ->
                val traits = Traits()
                traits.putAll(it.traits)

                analytics.group(group.id, traits, null)
            }
        }
    }

    /**
     * Prefers the non-empty userId of the account matching config.externalUserIdProviderId.
     * Otherwise it builds cluster group and user id joined by ":::": cluster "eu" and user "17"
     * give "eu:::17", and a null cluster group gives ":::17". Without an external id, a null user
     * or null appInfo stores null.
     */
    @Synchronized
    internal fun setUserId(user: User?, appInfo: AppInfo?) {
        userId = alternativeExternalUserId(user).takeIf {
            it.isNullOrEmpty().not()
        }
            ?: if (user != null && appInfo != null) {
                val clusterGroup = appInfo.clusterGroup ?: ""
                "$clusterGroup:::${user.id}"
            } else {
                null
            }
    }

    /**
     * Written only by setUserId. identify and alias read it under the same lock.
     */
    private var userId: String? = null

    /**
     * A null user adds nothing, and a user without a profile adds only the raw id.
     */
    internal fun addIdentifyTraits(traits: Traits, user: User?) {
        user?.let {
            traits.putValue(TRAITS_RAW_EB_ID_KEY, it.id)

            it.profile?.also { profile ->
                traits.putValue(TRAITS_FIRST_NAME_KEY, profile.firstName)
                    .putValue(TRAITS_LAST_NAME_KEY, profile.lastName)
                    .putValue(TRAITS_EMAIL_KEY, profile.email)
            }
        }
    }

    /**
     * Returns null when no provider id is configured, when there is no user, or when the user has
     * no account for that provider.
     */
    private fun alternativeExternalUserId(user: User?): String? {
        val id = config.externalUserIdProviderId

        return if (id != null && user != null) {
            val account = user.getAccount(id)

            return account?.userId
        } else {
            null
        }
    }

    /**
     * Builds a nested map from provider id to account user id, skipping EventbaseAccount entries.
     * A later account with the same provider id overwrites an earlier one. Null accounts leave the
     * key out entirely, while an empty list stores an empty map.
     */
    internal fun addExternalIdTraits(traits: Traits, user: User?) {
        if (user != null && user.accounts != null) {
            val accountsTrait = Traits()

            val accounts = user.accounts!!

            for (account in accounts) {
                // Check we've not included Eventbase as a provider.
                if (account !is EventbaseAccount) {
                    accountsTrait.putValue(account.providerId, account.userId)
                }
            }

            traits.putValue(TRAITS_EXTERNAL_IDS_KEY, accountsTrait)
        }
    }

    internal fun addAppInfoTraits(traits: Traits, appInfo: AppInfo, config: AnalyticsConfig) {
        // Disabled wins over anonymous: isEnabled false with isAnonymous true gives "off".
        val privacySetting = when {
            !config.isEnabled -> "off"
            config.isAnonymous -> "anonymous"
            else -> "full"
        }

        val appInfoTraits = Traits()
            .putValue(TRAITS_CLUSTER_GROUP_KEY, appInfo.clusterGroup)
            .putValue(TRAITS_APP_CODE_KEY, appInfo.appCode)
            .putValue(TRAITS_EVENT_CODE_KEY, appInfo.eventCode)
            .putValue(TRAITS_SCHEDULE_DB_VERSION_KEY, appInfo.scheduleDatabaseVersion)
            .putValue(TRAITS_ATTENDEE_DB_VERSION_KEY, appInfo.attendeeDatabaseVersion)
            .putValue(TRAITS_HOST_PROTOCOL_KEY, appInfo.eventbaseUri?.scheme)
            .putValue(TRAITS_HOST_KEY, appInfo.eventbaseUri?.host)
            .putValue(TRAITS_PRIVACY_SETTING_KEY, privacySetting)
            .putValue(TRAITS_CLIENT_CODE_KEY, appInfo.clientCode)

        traits.putValue(TRAITS_APP_INFO, appInfoTraits)
    }

    /**
     * Runs synchronously inside call. Anonymous mode yields a null id, so nothing is aliased. A
     * non-anonymous user always gets an id here, because appInfo is non-null.
     */
    override fun alias(user: User) {
        call { analytics ->
            // If the user is anonymous, no user ID is set and nothing is aliased.
            val currentUser = when {
                component.config.isAnonymous -> null
                else -> user
            }

            val appInfo = appInfoProvider.getAppInfo()
            val aliasedUserId = synchronized(this@SegmentAnalyticsService) {
                setUserId(currentUser, appInfo)
                userId
            }

            aliasedUserId?.also {
                analytics.alias(it)
            }
        }
    }

    override fun track(event: Event) {
        call { analytics ->
            scope.launch {
                val config = component.config
                val appInfo = appInfoProvider.getAppInfo()

                val traits = Traits()
                addAppInfoTraits(traits, appInfo, config)

                // Merge order matters: app info traits go in first, event properties overwrite
                // matching keys, and roles overwrite last.
                val properties = Properties()
                properties.putAll(traits)
                properties.putAll(event.properties)

                properties.putValue(TRAITS_ROLES_KEY, rolesProvider.getRolesList())

                lastPath?.let {
                    if (event.trackCurrentScreen) {
                        // Strips every leading slash and any query before mapping:
                        // "/agenda/item?id=5" becomes "agenda/item". A path without "?" is kept
                        // whole.
                        val mapping = it.trimStart('/').substringBefore("?")

                        properties.put(
                            event.currentScreenName,
                            mapping.getScreenMapping(),
                        )
                    }
                } ?: run {
                    // Before any screen has been reported, the current screen is recorded as
                    // "Unknown".
                    if (event.trackCurrentScreen) properties.put(
                        event.currentScreenName,
                        TRAITS_UNKNOWN_PATH_KEY,
                    )
                }

                analytics.track(event.name, properties)
            }
        }
    }

    /**
     * Path of the most recent screen report, set inside screen's coroutine. It stays null until
     * the first one.
     */
    private var lastPath: String? = null

    override fun screen(screen: Screen) {
        call { analytics ->
            scope.launch {
                // Category and name go to the SDK as arguments. Title, path, the screen's own
                // traits and roles travel as properties.
                val properties = Properties().apply {
                    put(TRAITS_TITLE_KEY, screen.title)
                    put(TRAITS_PATH_KEY, screen.path)
                    put(TRAITS_TRAITS_KEY, screen.traits)
                }

                properties.putValue(TRAITS_ROLES_KEY, rolesProvider.getRolesList())

                lastPath = screen.path

                analytics.screen(
                    screen.category,
                    screen.name,
                    properties,
                    null,
                )
            }
        }
    }

    /**
     * Anonymous mode masks the IP, blanks the context user id, turns ad tracking off and removes
     * the advertising and device ids. Otherwise those ids are restored from app info on every
     * call, so leaving anonymous mode brings them back.
     */
    private fun sanitizeAnalytics(analytics: Analytics) {
        val anonymous = component.config.isAnonymous
        val context = analytics.analyticsContext

        val device = context.device()

        if (anonymous) {
            context.put(CONTEXT_IP, "anonymous")
            context.put(CONTEXT_USER_ID, "")
            device.put(DEVICE_AD_TRACKING_ENABLED, false)
            device.remove(DEVICE_ADVERTISING_ID)
            device.remove(DEVICE_ID)
        } else {
            val appInfo = appInfoProvider.getAppInfo()
            val advertisingId = appInfo.advertisingId
            device.put(DEVICE_ADVERTISING_ID, advertisingId)
            // Ad tracking is reported as enabled exactly when Util.hasValue accepts the
            // advertising id.
            device.put(DEVICE_AD_TRACKING_ENABLED, Util.hasValue(advertisingId))
            device.put(DEVICE_ID, appInfo.deviceId)
        }


        // Written on every pass, so the flag always matches the current anonymous setting.
        context.put(USER_TRACKING, !anonymous)
    }

    companion object {
        const val TRAITS_FIRST_NAME_KEY = "firstName"
        const val TRAITS_LAST_NAME_KEY = "lastName"
        const val TRAITS_EMAIL_KEY = "email"

        const val TRAITS_PATH_KEY = "path"
        const val TRAITS_TRAITS_KEY = "traits"
        const val TRAITS_ROLES_KEY = "roles"
        const val TRAITS_RAW_EB_ID_KEY = "rawEbId"
        const val TRAITS_TITLE_KEY = "title"
        /**
         * Used as a property value, not a key: it is the current-screen name when no path is
         * known.
         */
        const val TRAITS_UNKNOWN_PATH_KEY = "Unknown"

        private const val USER_TRACKING = "userTracking"
        private const val TRAITS_EXTERNAL_IDS_KEY = "externalIds"

        private const val TRAITS_APP_INFO_KEY = "appInfo"
        private const val TRAITS_CLUSTER_GROUP_KEY = "clusterGroup"
        private const val TRAITS_APP_CODE_KEY = "appCode"
        private const val TRAITS_EVENT_CODE_KEY = "eventCode"
        private const val TRAITS_SCHEDULE_DB_VERSION_KEY = "scheduleDbVersion"
        private const val TRAITS_ATTENDEE_DB_VERSION_KEY = "attendeeDbVersion"
        private const val TRAITS_PRIVACY_SETTING_KEY = "privacySetting"
        private const val TRAITS_HOST_PROTOCOL_KEY = "eventbaseHostProtocol"
        private const val TRAITS_HOST_KEY = "eventbaseHost"
        private const val TRAITS_CLIENT_CODE_KEY = "clientCode"

        private const val CONTEXT_USER_ID = "userId"
        private const val CONTEXT_IP = "ip"

        private const val DEVICE_ADVERTISING_ID = "advertisingId"
        private const val DEVICE_ID = "id"
        private const val DEVICE_AD_TRACKING_ENABLED = "adTrackingEnabled"
        private const val BUILD_KEY = "build"

        /**
         * Combined with VERSION_KEY and BUILD_KEY to form the preference keys for the last seen
         * version and build.
         */
        private const val PREFS_KEY = "com.pritelor.analytics2.data.segment."
        private const val VERSION_KEY = "version"
        /**
         * Prefixes the property names of the update event, giving previous_version and
         * previous_build.
         */
        private const val PREVIOUS_KEY = "previous_"

        private const val TRAITS_APP_INFO = "appInfo"
    }
}
