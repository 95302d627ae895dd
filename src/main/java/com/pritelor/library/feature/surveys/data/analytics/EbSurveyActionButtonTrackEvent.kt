package com.pritelor.library.feature.surveys.data.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A survey's submit button was pressed: [action] is "Submit", or "Update" for a survey sent before.
 */
class EbSurveyActionButtonTrackEvent(
    surveyTitle: String,
    objectType: String,
    surveyId: String,
    action: String,
    isDetailsDisplay: Boolean,
) : TrackEvent {
    override val name = "survey_action_button.v1"
    override val properties: Map<String, Any?> = mapOf(
        "survey_title" to surveyTitle,
        "object_type" to objectType,
        "survey_id" to surveyId,
        "action" to action,
        "details_display" to isDetailsDisplay,
    )
}
