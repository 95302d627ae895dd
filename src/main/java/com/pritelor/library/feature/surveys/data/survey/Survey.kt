package com.pritelor.library.feature.surveys.data.survey

/**
 * A survey of the schedule database: about objects of [type] ("event", "session", ...), linked to
 * all of them ([linkType] "all") or to the objects of its link rows; [items] are its active
 * questions in order.
 */
data class Survey(
    val id: String,
    val title: String,
    val type: String,
    val linkType: String,
    val linkParent: String?,
    val version: String?,
    val visible: Boolean,
    val active: Boolean,
    val items: List<SurveyItem> = emptyList(),
)

/** One item of a survey. */
interface SurveyItem {
    val title: String
}

/** A question of a survey; [externalId] is the id the survey's owner gave it, if any. */
interface SurveyQuestionItem : SurveyItem {
    val id: String
    val externalId: String?
    val active: Boolean
}

/** An option of a select or true/false question. */
data class SurveyItemOption(
    val id: String,
    val text: String,
)
