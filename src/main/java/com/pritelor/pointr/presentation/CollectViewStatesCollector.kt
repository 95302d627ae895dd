package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.state.PointrUIState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class CollectViewStatesCollector(private val pointrFragment: PointrMapFragment) :
    FlowCollector<PointrUIState> {
    /**
     * The delay runs for every emitted state, so each render waits 500 ms and later states queue
     * behind it.
     */
    override suspend fun emit(value: PointrUIState) {
        delay(500) // sort of buffer before map is being actually rendered
        pointrFragment.render(value)
    }

}
