package com.pritelor.library.feature.surveys.view.model

/**
 * A view model for rendering survey True/False question items.
 * @property options A list of options for a True/False question.
 */
data class SurveyTrueFalseQuestionViewModel (
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionViewModel>,
    override val answer: TrueFalseQuestionAnswerViewModel
) : SurveyQuestionItemViewModel<String, TrueFalseQuestionAnswerViewModel> {
    /**
     * Forwards to the interface's default titleTextColor; the override only restates the inherited
     * value and leaves it unchanged.
     */
    override val titleTextColor: Int
        get() = super.titleTextColor
}
