/*
 * Single-choice question offering a list of options, with a String-valued answer view model.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveySingleSelectQuestionViewModel(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: SingleSelectQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, SingleSelectQuestionAnswerViewModel>
