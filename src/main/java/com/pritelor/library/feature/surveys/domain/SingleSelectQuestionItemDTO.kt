/*
 * Holds a survey question that allows exactly one option to be chosen, so its answer is a single
 * string.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class SingleSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDTO<String>,
) : SurveyQuestionItemDTO<String>
