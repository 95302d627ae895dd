/*
 * Question model pairing an id, a title and a list of options with an answer whose value type is
 * List<String>.
 */
package com.pritelor.library.feature.surveys.view.model

data class SurveyMultiSelectQuestionViewModel(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: MultiSelectQuestionAnswerViewModel,
) : SurveyQuestionItemViewModel<List<String>, MultiSelectQuestionAnswerViewModel>
