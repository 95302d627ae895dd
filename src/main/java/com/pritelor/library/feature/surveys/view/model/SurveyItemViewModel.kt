package com.pritelor.library.feature.surveys.view.model

/**
 * One row of the survey list: a survey's title, a question or a survey's submit button.
 */
interface SurveyItemViewModel {
    val title: String
}
