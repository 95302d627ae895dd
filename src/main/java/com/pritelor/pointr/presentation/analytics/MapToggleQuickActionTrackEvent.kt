package com.pritelor.pointr.presentation.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.presentation.model.PointrMapHighlightType

/**
 *    Triggered when user toggles the Recommendations or My Agenda quick action button.
 *      Name property corresponds to the configured quick action button title
 *      Id property corresponds to the highlight type
 *      Enabled - is a Boolean that represents the value.
 **/

class MapToggleQuickActionTrackEvent(
    val config: PointrConfig,
    type: PointrMapHighlightType,
    enabled: Boolean
) : TrackEvent {

    override val name = "pointr_quick_action_toggle.v1"

    /**
     * Stable ids independent of configured titles; the exhaustive when requires a branch for every
     * new highlight type.
     */
    private fun toAnalyticsId(type: PointrMapHighlightType) = when (type) {
        is PointrMapHighlightType.MyAgenda -> "myagenda"
        is PointrMapHighlightType.Recommendations -> "recommendations"
    }

    /**
     * Name comes from configuration, so it can change with config while id stays fixed.
     */
    private fun toAnalyticsName(type: PointrMapHighlightType) = when (type) {
        is PointrMapHighlightType.MyAgenda -> config.myAgendaQuickActionButtonTitle()
        is PointrMapHighlightType.Recommendations -> config.recommendationsQuickActionButtonTitle()
    }

    /**
     * Built during construction, so config is read once when the event is created.
     */
    override val properties = mapOf(
            "name" to toAnalyticsName(type),
            "id" to toAnalyticsId(type),
            "enabled" to enabled
    )
}
