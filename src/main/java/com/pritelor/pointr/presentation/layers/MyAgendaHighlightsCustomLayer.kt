package com.pritelor.pointr.presentation.layers

import android.content.Context
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.presentation.model.PointrMapHighlightType

/**
 * Pins the venues of the sessions in My Agenda.
 */
class MyAgendaHighlightsCustomLayer(
    context: Context,
    config: PointrConfig
) : QuickActionPinsCustomLayer(
    context = context,
    layerId = "pointr_my_agenda_highlights",
    type = PointrMapHighlightType.MyAgenda,
    config = config,
    pinDrawableRes = R.drawable.pointr_quick_action_agenda_map_pin,
    pinTextColorRes = R.color.pointr_quick_action_agenda_map_pin_text_color,
    textAnchorCenterRes = R.bool.pointr_quick_action_agenda_map_pin_text_anchor_center,
    textOptionalRes = R.bool.pointr_quick_action_agenda_map_pin_text_optional
)
