/*
 * Declares what the analytics component gives the features: the user's opt-in settings, the use
 * cases that track, identify and group, and the manager that resets every back end at once.
 */
package com.pritelor.analytics2

import com.pritelor.analytics2.domain.AnalyticsGroupUseCase
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsUseCase
import com.pritelor.core.AppComponent

/**
 * Analytics: what the features use to report to the analytics back ends.
 */
interface AnalyticsComponent : AppComponent {

    val analyticsUseCase: AnalyticsUseCase

    val analyticsTrackUseCase: AnalyticsTrackUseCase

    val analyticsIdentifyUseCase: AnalyticsIdentifyUseCase

    val analyticsGroupUseCase: AnalyticsGroupUseCase

    val analyticsManager: AnalyticsManager

    val config: AnalyticsConfig
}
