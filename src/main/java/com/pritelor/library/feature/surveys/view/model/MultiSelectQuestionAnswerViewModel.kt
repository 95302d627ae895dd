/*
 * Answer model implementing AnswerViewModel with a list of strings as its value type.
 */
package com.pritelor.library.feature.surveys.view.model

data class MultiSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>?,
) : AnswerViewModel<List<String>>
