package com.pritelor.analytics2.domain

import com.pritelor.analytics2.AnalyticsConfig

/**
 * The user's analytics choices: tracking on or off, and tracking with or without their id.
 */
open class AnalyticsUseCase(private val config: AnalyticsConfig) {

    open fun isEnabled(): Boolean = config.isEnabled

    open fun enable() {
        config.isEnabled = true
    }

    open fun disable() {
        config.isEnabled = false
    }

    open fun isAnonymous(): Boolean = config.isAnonymous

    open fun setAnonymous(anonymous: Boolean) {
        config.isAnonymous = anonymous
    }
}
