package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.selbero.azimov.model.userData.UserSqlTable

/**
 * A set of answers: one survey about one combination of linked objects. A linked object the set is
 * not about is '' (the data source looks the set up with '' for each of them).
 */
object AnswerSetTable : UserSqlTable {
    const val TABLE_NAME = "answer_set"

    /** 0 id. */
    @JvmField
    val PROJECTION = arrayOf("$TABLE_NAME.id")

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = 1
    override fun createTableSql() = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "id INTEGER PRIMARY KEY AUTOINCREMENT, survey_id TEXT NOT NULL, entity_id TEXT DEFAULT '', " +
        "entity_category_id TEXT DEFAULT '', event_code TEXT DEFAULT '', session_category_id TEXT DEFAULT '', " +
        "session_id TEXT DEFAULT '')"
    override fun updateTableSql(oldVersion: Int): List<String>? = null
}

/**
 * Whether an answer set was submitted.
 */
object AnswerSurveyTable : UserSqlTable {
    const val TABLE_NAME = "answer_survey"

    /** 0 survey id, 1 answer set id, 2 submitted. */
    @JvmField
    val PROJECTION = arrayOf("answer_set.survey_id", "$TABLE_NAME.answer_set_id", "$TABLE_NAME.submitted")

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = 1
    override fun createTableSql() = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "answer_set_id INTEGER PRIMARY KEY, submitted INTEGER NOT NULL DEFAULT 0)"
    override fun updateTableSql(oldVersion: Int): List<String>? = null
}

/**
 * One answer of an answer set; the value is kept as text, numbers marked by value_type.
 */
object AnswerTable : UserSqlTable {
    const val TABLE_NAME = "answer"
    private const val TYPE_NUMBER = "number"
    private const val TYPE_STRING = "string"

    /** 0 survey item id, 1 answer id, 2 value, 3 value type. */
    @JvmField
    val PROJECTION = arrayOf("survey_item_id", "answer_id", "value", "value_type")

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = 1
    override fun createTableSql() = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "answer_set_id INTEGER NOT NULL, survey_item_id TEXT NOT NULL, answer_id TEXT, value TEXT, " +
        "value_type TEXT NOT NULL, PRIMARY KEY(answer_set_id, survey_item_id))"
    override fun updateTableSql(oldVersion: Int): List<String>? = null

    internal fun typeOf(answer: Answer<*>): String? = when (answer) {
        is NumberAnswer -> TYPE_NUMBER
        is StringAnswer -> TYPE_STRING
        else -> null
    }

    internal fun read(cursor: Cursor): Answer<*>? {
        val surveyItemId = cursor.getString(0) ?: return null
        val answerId = cursor.getString(1)
        val value = cursor.getString(2) ?: return null
        return when (cursor.getString(3)) {
            TYPE_NUMBER -> value.toIntOrNull()?.let { NumberAnswer(surveyItemId, answerId, it) }
            TYPE_STRING -> StringAnswer(surveyItemId, answerId, value)
            else -> null
        }
    }
}

/** The answer of an answer row (see [AnswerTable.PROJECTION]), or null for an unknown kind. */
internal fun Cursor.toAnswer(): Answer<*>? = AnswerTable.read(this)

/** The row of this answer in the answer set, or null for a kind that can't be stored. */
internal fun Answer<*>.toContentValues(answerSetId: Int): ContentValues? {
    val type = AnswerTable.typeOf(this) ?: return null
    return ContentValues().apply {
        put("answer_set_id", answerSetId)
        put("survey_item_id", surveyItemId)
        put("answer_id", answerId)
        put("value", value.toString())
        put("value_type", type)
    }
}

/** The answer_survey row of this survey answer in the answer set. */
internal fun com.pritelor.library.feature.surveys.data.answer.SurveyAnswer.toContentValues(answerSetId: Int): ContentValues =
    ContentValues().apply {
        put("answer_set_id", answerSetId)
        put("submitted", if (isSubmitted) 1 else 0)
    }
