package com.pritelor.analytics2

import android.content.Context
import com.pritelor.core.LazyInitializer

/**
 * Enables the analytics services once the app has started.
 */
class DefaultAnalyticsLazyInitializer(private val context: Context) : LazyInitializer<AnalyticsComponent>() {
    override fun run(component: AnalyticsComponent) {
        (component as? DefaultAnalyticsComponent)?.services?.forEach { it.enable() }
    }
}
