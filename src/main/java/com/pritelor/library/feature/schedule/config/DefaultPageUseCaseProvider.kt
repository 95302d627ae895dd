package com.pritelor.library.feature.schedule.config

import com.pritelor.library.feature.schedule.api.domain.PageUseCase

/**
 * Orders the available tabs as the schedule pages setting lists them (by PageType urlType); tabs
 * it doesn't name are left out. Without the setting all tabs are kept in their given order.
 */
open class DefaultPageUseCaseProvider(
    protected val config: ScheduleConfig,
    protected val pageUseCases: () -> Set<PageUseCase>
) {
    open fun getConfiguredPageUseCases(): List<PageUseCase> {
        val available = pageUseCases()
        val configured = config.schedulePages()
        if (configured.isEmpty()) return available.toList()
        return configured.mapNotNull { urlType -> available.firstOrNull { it.pageType.urlType == urlType } }
            .ifEmpty { available.toList() }
    }
}
