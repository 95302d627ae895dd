/*
 * Final survey item holding the survey id, linked objects and submission state.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveySubmitViewModel(
    val surveyId: String,
    val linkedObjects: List<LinkedObjectViewModel>,
    override val title: String,
    val submitted: Boolean,
) : SurveyItemViewModel
