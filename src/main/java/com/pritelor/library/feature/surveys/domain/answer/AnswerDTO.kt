package com.pritelor.library.feature.surveys.domain.answer

import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO

/**
 * The answer to one survey item of a survey about the linked objects; the chosen option
 * ([answerId]) if any, and the value, null when not answered yet.
 */
interface AnswerDTO<T> {
    val surveyId: String
    val linkedObjects: List<LinkedObjectDTO>
    val surveyItemId: String
    val answerId: String?
    val value: T?
}
