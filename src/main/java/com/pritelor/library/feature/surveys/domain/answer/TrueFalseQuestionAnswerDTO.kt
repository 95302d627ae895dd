/*
 * Carries one true/false answer for a survey item as an AnswerDTO<String>.
 */
package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * value is typed String?, not Boolean, matching the other answer DTOs.
 */
data class TrueFalseQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectDTO>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : AnswerDTO<String>
