/*
 * Carries one text answer for a survey item as an AnswerDTO<String>.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * Has the same fields as the single-select answer, and value is nullable text.
 */
data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDTO<String>
