package com.pritelor.library.feature.surveys.view.model

/**
 * The answer to an True/False question.
 */
data class TrueFalseQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerViewModel<String>
