package com.pritelor.appdatabase

import com.pritelor.core.LazyInitializer

/**
 * Opens the app database off the main thread once the app has started.
 */
class AppDataAppComponentLazyInitializer : LazyInitializer<AppData>() {
    override fun run(component: AppData) {
        component.eventStore
    }
}
