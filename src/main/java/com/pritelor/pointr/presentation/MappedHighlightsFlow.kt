/*
 * Exposes a flow of highlight UI values as a flow of item type lists, subscribing to the upstream
 * afresh on every collect through MappedHighlightsCollector.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedHighlightsFlow(
    private val upstream: Flow<PointrMapHighlightsUI>
) : Flow<List<PointrMapHighlightType>> {

    override suspend fun collect(collector: FlowCollector<List<PointrMapHighlightType>>) =
        upstream.collect(MappedHighlightsCollector(collector))
}
