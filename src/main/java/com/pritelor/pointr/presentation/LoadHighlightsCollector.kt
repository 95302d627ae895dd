/*
 * Turns each requested list of highlight types into background loads. It first marks all
 * highlights as loading and waits for the map data. It then starts one load per requested type on
 * the supplied scope, or resets the state when the map data has no site.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class LoadHighlightsCollector(
    private val viewModel: PointrMapViewModel,
    private val scope: CoroutineScope
) : FlowCollector<List<PointrMapHighlightType>> {

    override suspend fun emit(value: List<PointrMapHighlightType>) {
        viewModel.updateAllHighlightsState(PointrMapHighlightsUI.PointrMapHighlightData.Loading)
        // Suspends until the map data is ready, so the loading state stays visible while waiting.
        viewModel.mapDataDeferred.await().also {
            val site = it.site
            if (site != null) {
                if (value.contains(PointrMapHighlightType.MyAgenda)) {
                    // Launched instead of awaited, so both loads can run concurrently and emit
                    // returns without waiting for them.
                    scope.launch { viewModel.loadMyAgendaHighlights(site) }
                }

                if (value.contains(PointrMapHighlightType.Recommendations)) {
                    scope.launch { viewModel.loadRecommendationsHighlights(site) }
                }
            } else {
                // Without a site nothing can load, so the loading state set above is reset.
                viewModel.updateAllHighlightsState(PointrMapHighlightsUI.PointrMapHighlightData.Uninitialized)
            }
        }
    }
}
