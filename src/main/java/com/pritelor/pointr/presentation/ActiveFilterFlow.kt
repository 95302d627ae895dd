/*
 * Wraps a highlights flow so that collecting it yields schedule item filters for one highlight
 * type, collecting the source once per collect call through an ActiveFilterCollector.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits PointrScheduleItemFilter when highlights state has an active filter matching the type.
 */
class ActiveFilterFlow(
    private val flow: Flow<PointrMapHighlightsUI>,
    private val type: PointrMapHighlightType,
    private val model: PointrMapViewModel,
) : Flow<PointrScheduleItemFilter> {

    override suspend fun collect(collector: FlowCollector<PointrScheduleItemFilter>) {
        // Filtering and conversion happen inside the wrapped collector, once for each upstream
        // emission.
        flow.collect(ActiveFilterCollector(collector, type, model))
    }
}
