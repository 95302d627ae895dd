/*
 * Renders each view-model view state through CollectViewStatesCollector; suspends while
 * collecting.
 */
package com.pritelor.pointr.presentation

suspend fun PointrMapFragment.collectViewStates() {
    viewModel.viewState.collect(CollectViewStatesCollector(this))
}
