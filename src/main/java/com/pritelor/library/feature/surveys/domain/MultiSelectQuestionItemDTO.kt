/*
 * Holds a survey question that allows several options to be chosen, so its answer is typed as a
 * list of strings.
 */
package com.pritelor.library.feature.surveys.domain

import com.pritelor.library.feature.surveys.domain.answer.AnswerDTO

data class MultiSelectQuestionItemDTO(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOptionDTO>,
    override val answer: AnswerDTO<List<String>>,
) : SurveyQuestionItemDTO<List<String>>
