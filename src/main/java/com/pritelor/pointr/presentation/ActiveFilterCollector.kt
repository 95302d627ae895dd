/*
 * Converts each highlights state into a schedule item filter when its active highlight has the
 * configured type and carries filters, using the view model's quick action filter transformer.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import kotlinx.coroutines.flow.FlowCollector

/**
 * Inner collector that filters and transforms highlights state into scheduled item filters.
 */
class ActiveFilterCollector(
    private val collector: FlowCollector<PointrScheduleItemFilter>,
    private val type: PointrMapHighlightType,
    private val model: PointrMapViewModel,
) : FlowCollector<PointrMapHighlightsUI> {

    override suspend fun emit(value: PointrMapHighlightsUI) {
        val filter = value.findActive()?.takeIf { it.type == type }?.let { active ->
            active.filters?.let { model.quickActionFilterTransformer.transform(it) }
        }

        // States with no matching active filter emit nothing downstream rather than null.
        filter?.let { collector.emit(it) }
    }
}
