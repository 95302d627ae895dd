/*
 * Replaces the view model's highlights state with the transformed UI model each time a quick
 * action list arrives.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.domain.model.PointrQuickActionDTO
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector for PointrQuickActionDTO to PointrMapHighlightsUI transformation.
 */
class PointrMapViewModelHighlightsCollector(
    private val model: PointrMapViewModel,
) : FlowCollector<List<PointrQuickActionDTO>> {
    override suspend fun emit(value: List<PointrQuickActionDTO>) {
        // Plain assignment, so the latest list wins.
        model.highlightsState = model.quickActionTransformer.toHighlightsUI(value)
    }
}
