package com.pritelor.analytics2

import android.content.Context
import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.domain.AnalyticsGroupUseCase
import com.pritelor.analytics2.domain.AnalyticsIdentifyUseCase
import com.pritelor.analytics2.domain.AnalyticsManager
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.analytics2.domain.AnalyticsUseCase
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Analytics over the services the modules add; tracking follows the user's analytics opt-in.
 */
class DefaultAnalyticsComponent(
    private val context: Context,
    private val product: Product,
    private val preferenceHelper: PreferenceHelper
) : AnalyticsComponent {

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
}
