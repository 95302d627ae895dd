/*
 * Converts between survey_item rows and typed question items: fromRaw picks the item class by the
 * row's type string and parses its JSON data, and toRaw writes the same keys back so a stored item
 * reads back as the same kind. The four companion constants are the only types either direction
 * handles.
 */
package com.pritelor.library.feature.surveys.data.survey

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A survey_item row: the question's kind ([type]), its place in the survey and, as JSON in
 * [data], its options (`options`: `[{id, text}]`) or its rating scale (`min_value`, `min_text`,
 * `max_value`, `max_text`, `default`, `increment`).
 */
data class RawSurveyItem(
    val id: String,
    val surveyId: String,
    val type: String,
    val title: String,
    val externalId: String?,
    val position: Int,
    val active: Boolean,
    val data: String?,
)

/**
 * Turns survey_item rows into survey items and back; a row of a kind it doesn't know (or with
 * broken data) gives no item.
 */
open class SurveyItemTransformer {

    /**
     * A null or blank data column is read as an empty object, so a text question needs no data.
     * Any JSONException, such as malformed JSON, a rating without min_value or an option without
     * id, turns the whole row into null rather than failing the read.
     */
    open fun fromRaw(raw: RawSurveyItem): SurveyItem? = try {
        val data = raw.data?.takeIf { it.isNotBlank() }?.let { JSONObject(it) } ?: JSONObject()
        when (raw.type) {
            TEXT -> TextQuestionItem(raw.id, raw.title, raw.externalId, raw.active)
            SINGLE_SELECT -> SingleSelectQuestionItem(raw.id, raw.title, raw.externalId, raw.active, data.options())
            TRUE_FALSE -> TrueFalseQuestionItem(raw.id, raw.title, raw.externalId, raw.active, data.options())
            // min_value and max_value are required, the texts fall back to "" through optString,
            // and default and increment stay null when missing.
            RATING -> RatingQuestionItem(
                raw.id, raw.title, raw.externalId, raw.active,
                data.getInt("min_value"), data.optString("min_text"),
                data.getInt("max_value"), data.optString("max_text"),
                data.optIntOrNull("default"), data.optIntOrNull("increment"),
            )
            else -> null
        }
    } catch (e: JSONException) {
        null
    }

    /**
     * Only the four known question classes are stored; any other item gives null. position is
     * written as the caller gives it.
     */
    open fun toRaw(position: Int, surveyId: String, item: SurveyItem): RawSurveyItem? {
        val question = item as? SurveyQuestionItem ?: return null
        // A text question stores a null data column; putOpt leaves out a null default or
        // increment, which optIntOrNull reads back as null.
        val (type, data) = when (question) {
            is TextQuestionItem -> TEXT to null
            is SingleSelectQuestionItem -> SINGLE_SELECT to JSONObject().put("options", question.options.toJson())
            is TrueFalseQuestionItem -> TRUE_FALSE to JSONObject().put("options", question.options.toJson())
            is RatingQuestionItem -> RATING to JSONObject()
                .put("min_value", question.minValue).put("min_text", question.minText)
                .put("max_value", question.maxValue).put("max_text", question.maxText)
                .putOpt("default", question.default).putOpt("increment", question.increment)
            else -> return null
        }
        return RawSurveyItem(question.id, surveyId, type, question.title, question.externalId, position, question.active, data?.toString())
    }

    /**
     * A missing options array gives an empty list; each element must be an object with string id
     * and text.
     */
    private fun JSONObject.options(): List<SurveyItemOption> {
        val options = optJSONArray("options") ?: return emptyList()
        return (0 until options.length()).map {
            val option = options.getJSONObject(it)
            SurveyItemOption(option.getString("id"), option.getString("text"))
        }
    }

    private fun List<SurveyItemOption>.toJson() = JSONArray(map { JSONObject().put("id", it.id).put("text", it.text) })

    /**
     * An explicit JSON null would make getInt throw, so it counts as absent too.
     */
    private fun JSONObject.optIntOrNull(name: String): Int? = if (has(name) && !isNull(name)) getInt(name) else null

    companion object {
        const val TEXT = "text"
        const val SINGLE_SELECT = "single_select"
        const val TRUE_FALSE = "true_false"
        const val RATING = "rating"
    }
}
