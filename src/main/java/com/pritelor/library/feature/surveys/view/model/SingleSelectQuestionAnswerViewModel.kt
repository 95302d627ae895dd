/*
 * Answer model implementing AnswerViewModel with a String value; answerId and value are both
 * nullable.
 */
package com.pritelor.library.feature.surveys.view.model

data class SingleSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?,
) : AnswerViewModel<String>
