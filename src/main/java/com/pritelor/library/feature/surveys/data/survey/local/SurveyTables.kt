package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.RawSurveyItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.util.asBoolean
import com.pritelor.library.feature.surveys.util.asInt

/** The surveys of the schedule database. */
object SurveyTable {
    const val TABLE_NAME = "survey"

    /** 0 id, 1 title, 2 type, 3 link type, 4 link parent, 5 version, 6 visible, 7 active. */
    @JvmField
    val PROJECTION = arrayOf("id", "title", "type", "link_type", "link_parent", "version", "visible", "active")

    /** [PROJECTION] qualified by the table, for queries joining the link table. */
    @JvmField
    val TABLE_PROJECTION = PROJECTION.map { "$TABLE_NAME.$it" }.toTypedArray()
}

/** The questions of the surveys. */
object SurveyItemTable {
    const val TABLE_NAME = "survey_item"
    const val ID = "id"
    const val SURVEY_ID = "survey_id"
    const val TYPE = "type"
    const val TITLE = "title"
    const val EXTERNAL_ID = "external_id"
    const val POSITION = "position"
    const val ACTIVE = "active"
    const val DATA = "data"

    @JvmField
    val PROJECTION = arrayOf(ID, SURVEY_ID, TYPE, TITLE, EXTERNAL_ID, POSITION, ACTIVE, DATA)
}

/** Which objects a survey not linked to all of its type is about. */
object LinkTable {
    const val TABLE_NAME = "link"
    const val SURVEY_ID = "survey_id"
    const val OBJECT_TYPE = "object_type"
    const val OBJECT_ID = "object_id"
    const val ACTIVE = "active"
}

/** The survey of a row of [SurveyTable.PROJECTION], with its items from [items] by survey id. */
internal fun Cursor.toSurvey(items: Map<String, List<SurveyItem>>): Survey {
    val id = getString(0)
    return Survey(
        id = id,
        title = getString(1) ?: "",
        type = getString(2) ?: "",
        linkType = getString(3) ?: "",
        linkParent = getString(4),
        version = getString(5),
        visible = getInt(6).asBoolean(),
        active = getInt(7).asBoolean(),
        items = items[id] ?: emptyList(),
    )
}

internal fun Survey.toContentValues() = ContentValues().apply {
    put("id", id)
    put("title", title)
    put("type", type)
    put("link_type", linkType)
    put("link_parent", linkParent)
    put("version", version)
    put("visible", visible.asInt())
    put("active", active.asInt())
}

/** The item of a row of [SurveyItemTable.PROJECTION]. */
internal fun Cursor.toSurveyItem() = RawSurveyItem(
    id = getString(0),
    surveyId = getString(1),
    type = getString(2) ?: "",
    title = getString(3) ?: "",
    externalId = getString(4),
    position = getInt(5),
    active = getInt(6).asBoolean(),
    data = getString(7),
)

internal fun RawSurveyItem.toContentValues() = ContentValues().apply {
    put(SurveyItemTable.ID, id)
    put(SurveyItemTable.SURVEY_ID, surveyId)
    put(SurveyItemTable.TYPE, type)
    put(SurveyItemTable.TITLE, title)
    put(SurveyItemTable.EXTERNAL_ID, externalId)
    put(SurveyItemTable.POSITION, position)
    put(SurveyItemTable.ACTIVE, active.asInt())
    put(SurveyItemTable.DATA, data)
}

internal fun Link.toContentValues() = ContentValues().apply {
    put(LinkTable.SURVEY_ID, surveyId)
    put(LinkTable.OBJECT_TYPE, objectType)
    put(LinkTable.OBJECT_ID, objectId)
    put(LinkTable.ACTIVE, active.asInt())
}
