/*
 * Adapts a collector of highlight types so it accepts whole highlight UI values, forwarding only
 * each item's type in order.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import kotlinx.coroutines.flow.FlowCollector

class MappedHighlightsCollector(
    private val collector: FlowCollector<List<PointrMapHighlightType>>
) : FlowCollector<PointrMapHighlightsUI> {
    override suspend fun emit(value: PointrMapHighlightsUI) {
        collector.emit(value.items.map { it.type })
    }
}
