/*
 * A survey question with id, title, optional external id, active flag and a list of answer
 * options.
 */
package com.pritelor.library.feature.surveys.data.survey

data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem
