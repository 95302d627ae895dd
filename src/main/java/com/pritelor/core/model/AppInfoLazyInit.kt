package com.pritelor.core.model

import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.logging.CrashReportManager

/**
 * Tags crash reports with the app and event the app info names, whenever it changes.
 */
class AppInfoLazyInit(private val crashManager: CrashReportManager) : LazyInitializer<AppInfoProvider>() {
    override fun run(component: AppInfoProvider) {
        component.appInfo().subscribe { info ->
            crashManager.setAttribute("app_code", info.appCode ?: "")
            crashManager.setAttribute("event_code", info.eventCode ?: "")
        }
    }
}
