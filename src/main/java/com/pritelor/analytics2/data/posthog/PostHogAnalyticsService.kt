/*
 * Sends analytics to PostHog through PostHogWrapper, running every call as a coroutine on one
 * shared scope. enable starts an async job that reads the settings and config, initializes the
 * client and opts in. disable, track and screen wait for that job first, so their calls come after
 * initialization. screen stores the last path, and track later reads it to add the current screen
 * to its properties.
 */
package com.pritelor.analytics2.data.posthog

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.AnalyticsSettingsConfig
import com.pritelor.analytics2.data.DefaultRolesProvider
import com.pritelor.analytics2.data.Event
import com.pritelor.analytics2.data.Group
import com.pritelor.analytics2.data.RolesProvider
import com.pritelor.analytics2.data.Screen
import com.pritelor.analytics2.data.getAppInfoTraits
import com.pritelor.analytics2.data.getScreenMapping
import com.pritelor.analytics2.domain.AnalyticsGetConfigUseCase
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PostHogAnalyticsService internal constructor(
    private val context: Context,
    internal val postHog: PostHogWrapper,
    private val configUseCase: AnalyticsGetConfigUseCase,
    private val settingsConfig: AnalyticsSettingsConfig,
    private val appInfoProvider: AppInfoProvider,
    private val analyticsComponent: AnalyticsComponent,
    private val scope: CoroutineScope,
    private val rolesProvider: RolesProvider,
) : AnalyticsService {

    /**
     * The default scope uses a SupervisorJob, so one failed launch does not cancel the others, and
     * Dispatchers.IO for the config fetch and client calls.
     */
    constructor(
        context: Context,
        postHog: PostHogWrapper,
        configUseCase: AnalyticsGetConfigUseCase,
        settingsConfig: AnalyticsSettingsConfig,
        appInfoProvider: AppInfoProvider,
        analyticsComponent: AnalyticsComponent
    ) : this(
        context = context,
        postHog = postHog,
        configUseCase = configUseCase,
        settingsConfig = settingsConfig,
        appInfoProvider = appInfoProvider,
        analyticsComponent = analyticsComponent,
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
        rolesProvider = DefaultRolesProvider
    )

    /**
     * Null until enable is first called; while it is null, the awaits below return at once.
     */
    private var initializationJob: Deferred<Unit>? = null
    /**
     * Written by screen and read by track, so each event reports the last screen whose coroutine
     * has already run.
     */
    private var lastPath: String? = null

    override fun enable() {
        // An initialization that is still running is not restarted
        if (initializationJob?.isCompleted == false) {
            return
        }

        initializationJob = scope.async {
            // When analytics is turned off, the job finishes without initializing, and waiting
            // callers go on at once.
            if (!settingsConfig.isEnabled) return@async

            val data = configUseCase.getConfig()

            // A null config also ends the job without initializing or opting in.
            data?.let {
                postHog.apply {
                    initializePostHog(context, data.apiKey, data.host)
                    optIn()
                }
            }
        }
    }

    override fun disable() {
        scope.launch {
            // Waiting here puts the opt-out after any pending opt-in, so a running enable cannot
            // opt back in afterwards.
            initializationJob?.await()
            postHog.optOut()
        }
    }

    override fun reset() {
        scope.launch {
            postHog.reset()
        }
    }

    override fun flush() {
        scope.launch {
            postHog.flush()
        }
    }

    override fun group(group: Group?) {
        scope.launch {
            // A null group or any other Group type is ignored.
            if (group is PostHogGroup) {
                postHog.group(group.id, group.groupType, group.traits)
            }
        }
    }

    override fun track(event: Event) {
        scope.launch {
            initializationJob?.await()

            val mutableProperties = event.properties
                .filter { it.value != null }
                .toMutableMap()

            mutableProperties[TRAITS_APP_INFO_KEY] =
                getAppInfoTraits(appInfoProvider.getAppInfo(), analyticsComponent.config)
            mutableProperties[TRAITS_ROLES_KEY] = rolesProvider.getRolesList()

            // The screen property is keyed by event.currentScreenName. Before any screen call it
            // gets the value "Unknown".
            if (lastPath == null) {
                if (event.trackCurrentScreen) {
                    mutableProperties[event.currentScreenName] = TRAITS_UNKNOWN_PATH_KEY
                }
            } else {
                if (event.trackCurrentScreen) {
                    // A lastPath of "/home/feed?tab=1" becomes "home/feed" before it is mapped.
                    val currentPath = lastPath?.trimStart('/')?.substringBefore("?")
                    mutableProperties[event.currentScreenName] = currentPath.getScreenMapping()
                }
            }

            postHog.capture(event.name, mutableProperties)
        }
    }

    override fun screen(screen: Screen) {
        scope.launch {
            initializationJob?.await()

            val properties = mutableMapOf<String, Any?>()

            val filteredTraitsMap = screen.traits
                .filter { it.value != null }
            // Screen traits go nested under one key, while event properties stay at the top level.
            properties[TRAITS_KEY] = filteredTraitsMap
            properties[TRAITS_APP_INFO_KEY] =
                getAppInfoTraits(appInfoProvider.getAppInfo(), analyticsComponent.config)
            properties[TRAITS_PATH_KEY] = screen.path
            lastPath = screen.path
            screen.title?.let { properties[TRAITS_TITLE_KEY] = it }
            properties[TRAITS_ROLES_KEY] = rolesProvider.getRolesList()
            properties[TRAITS_TYPE_KEY] = screen.name

            postHog.screen(screen.name, properties)
        }
    }

    override fun alias(user: User) {
    }

    override fun identify(user: User?) {
    }

    companion object {
        const val TAG = "PostHogAnalyticsService"
        const val TRAITS_APP_INFO_KEY = "appInfo"
        const val TRAITS_KEY = "traits"
        const val TRAITS_PATH_KEY = "path"
        const val TRAITS_TITLE_KEY = "title"
        const val TRAITS_ROLES_KEY = "roles"
        const val TRAITS_TYPE_KEY = "type"
        /**
         * Used as a value, not a key.
         */
        const val TRAITS_UNKNOWN_PATH_KEY = "Unknown"
    }
}
