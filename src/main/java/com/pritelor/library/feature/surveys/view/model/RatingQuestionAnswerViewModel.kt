/*
 * Answer model implementing AnswerViewModel with an Int value; answerId and value are both
 * nullable.
 */
package com.pritelor.library.feature.surveys.view.model

data class RatingQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int?,
) : AnswerViewModel<Int>
