/*
 * Holds the list of analytics back ends and builds each use case over lambdas that read that list
 * and the opt-in at call time, so back ends added later and opt-in changes apply without
 * rebuilding anything. init only registers for the database-update callback. The first callback
 * creates PostHog and, when a write key is set, Segment, then enables each and appends it to the
 * list. Until then the use cases loop over an empty list and send nothing.
 */
package com.pritelor.analytics2

import android.content.Context
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.posthog.PostHogAnalyticsService
import com.pritelor.analytics2.data.posthog.PostHogSettings
import com.pritelor.analytics2.data.posthog.PostHogWrapper
import com.pritelor.analytics2.data.segment.SegmentAnalyticsService
import com.pritelor.analytics2.data.segment.SegmentConfig
import com.pritelor.analytics2.domain.AnalyticsGroupUseCase
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsUseCase
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Model
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Analytics over the services the modules add; tracking follows the user's analytics opt-in.
 */
class DefaultAnalyticsComponent(
    private val context: Context,
    private val product: Product,
    private val preferenceHelper: PreferenceHelper
) : AnalyticsComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Iteration over a CopyOnWriteArrayList works on a snapshot, so a use case looping over it
     * while back ends are being added does not fail.
     */
    val services: MutableList<AnalyticsService> = CopyOnWriteArrayList()

    override val config: AnalyticsConfig = AnalyticsConfig()

    override val analyticsUseCase: AnalyticsUseCase = AnalyticsUseCase(config)

    override val analyticsTrackUseCase: AnalyticsTrackUseCase = AnalyticsTrackUseCase(
        services = { services },
        isEnabled = { config.isEnabled }
    )

    override val analyticsIdentifyUseCase: AnalyticsIdentifyUseCase = AnalyticsIdentifyUseCase(
        services = { services },
        isEnabled = { config.isEnabled }
    )

    override val analyticsGroupUseCase: AnalyticsGroupUseCase = AnalyticsGroupUseCase(
        services = { services },
        isEnabled = { config.isEnabled }
    )

    override val analyticsManager: AnalyticsManager = AnalyticsManager { services }

    private var backEndsAdded = false

    override fun init() {
        Model.registerOnDatabaseUpdateCompleteListener(this)
    }

    /**
     * Adds and enables the back ends once the event's settings are live (its schedule database
     * opened): PostHog (it reads its settings when enabled) and Segment with a write key.
     */
    override fun onDatabaseUpdateComplete() {
        // Only the first database update adds back ends; later updates return here, so this method
        // never adds a back end twice.
        if (backEndsAdded) return
        backEndsAdded = true
        val appInfoProvider = product.getAppComponent(AppInfoProvider::class.java)
        val postHogSettings = PostHogSettings()
        // PostHogSettings implements both the enable switch and the key and host lookup, so the
        // one instance is passed for each.
        val postHog = PostHogAnalyticsService(context, PostHogWrapper(), postHogSettings, postHogSettings, appInfoProvider, this)
        // A missing or blank write key gives null here, and listOfNotNull then leaves Segment out.
        val segment = Settings.getString(SEGMENT_KEY)?.takeIf { it.isNotBlank() }
            ?.let { SegmentAnalyticsService(context, SegmentConfig(it), appInfoProvider, this) }
        listOfNotNull(postHog, segment).forEach {
            it.enable()
            services.add(it)
        }
    }

    companion object {
        /** Segment's write key in the event's settings. */
        const val SEGMENT_KEY = "CONFIG_analytics_segment_key"
    }
}
