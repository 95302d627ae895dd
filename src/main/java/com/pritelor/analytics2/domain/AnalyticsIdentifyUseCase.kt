package com.pritelor.analytics2.domain

import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.core.user.User

/**
 * Tells the analytics back ends who the user is (null: nobody signed in) while analytics is enabled.
 */
open class AnalyticsIdentifyUseCase(
    private val services: () -> List<AnalyticsService>,
    private val isEnabled: () -> Boolean,
) {
    open fun identify(user: User?) {
        if (!isEnabled()) return
        services().forEach { it.identify(user) }
    }
}
