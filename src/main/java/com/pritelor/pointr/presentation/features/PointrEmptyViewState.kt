package com.pritelor.pointr.presentation.features

/**
 * Indicates the current state of the PointrEmptyView.
 */
enum class PointrEmptyViewState {
    /**
     * IDLE hides the view, LOADING shows only the progress bar, the two error states show icon,
     * texts and button.
     */
    IDLE, LOADING, NO_INTERNET, CONFIGURATION_ERROR
}
