package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel

/** One survey about one set of linked objects, as the survey screen lists it. */
data class SurveyKey(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectViewModel>,
)
