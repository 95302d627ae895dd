package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Fills a schedule screen's empty view with the schedule's words: the error message when a load
 * failed, else the empty-schedule message.
 */
open class ScheduleEmptyViewBuilder(protected val semantics: ScheduleSemantics) {

    open fun buildEmptyView(error: Throwable?, emptyView: EmptyView?) {
        emptyView ?: return
        if (error != null) {
            EmptyView.Builder.with(emptyView)
                .title(semantics.getErrorStateTitle())
                .subtitle(semantics.getErrorStateSubtitle())
                .build()
        } else {
            EmptyView.Builder.with(emptyView)
                .title(semantics.getEmptyStateTitle())
                .subtitle(semantics.getEmptyStateSubtitle())
                .build()
        }
    }
}
