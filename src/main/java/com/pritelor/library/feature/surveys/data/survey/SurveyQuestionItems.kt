package com.pritelor.library.feature.surveys.data.survey

/** Answered with free text. */
data class TextQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
) : SurveyQuestionItem

/** Answered with one of the given options. */
data class SingleSelectQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<SurveyItemOption>
) : SurveyQuestionItem

/** Answered with a whole number from [minValue] to [maxValue]. */
data class RatingQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int? = null,
    val increment: Int? = null,
) : SurveyQuestionItem
