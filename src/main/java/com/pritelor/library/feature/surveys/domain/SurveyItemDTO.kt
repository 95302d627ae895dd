package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

/**
 * One item of a survey.
 */
interface SurveyItemDTO {
    val title: String
}

/**
 * A question of a survey, with its answer of value type [T].
 */
interface SurveyQuestionItemDTO<T> : SurveyItemDTO {
    val id: String
    val answer: AnswerDTO<T>
}

/**
 * An option of a select question.
 */
data class SurveyItemOptionDTO(
    val id: String,
    val text: String,
)
