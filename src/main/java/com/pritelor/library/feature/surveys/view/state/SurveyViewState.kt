package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel

/**
 * What the survey screen shows: the sign-in prompt, loading, an error, or the surveys' rows
 * ([submitSuccess]: a survey was just sent).
 */
data class SurveyViewState(
    val login: Boolean = false,
    val loading: Boolean = false,
    val error: Throwable? = null,
    val data: List<SurveyItemViewModel> = emptyList(),
    val submitSuccess: Boolean = false,
)
