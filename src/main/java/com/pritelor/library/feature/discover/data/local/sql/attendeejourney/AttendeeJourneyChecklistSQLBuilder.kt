/*
 * Builds the read queries for the attendee journey checklist and maps their cursors to DTOs.
 * Activity queries select from the activity table left-joined to the list links and status tables,
 * and optional id, list and limit arguments narrow them. The pending-status query reads only the
 * status table where is_synced is 0. toDTO and toStatusDTO read columns by the fixed index
 * constants, which must stay in step with PROJECTION and STATUS_PROJECTION respectively.
 */
package com.pritelor.library.feature.discover.data.local.sql.attendeejourney

import android.database.Cursor
import com.pritelor.library.feature.discover.data.model.attendeejourney.ActivityActionDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.cursorStatusValueToDTO
import com.selbero.azimov.util.SqlQuery
import java.time.ZonedDateTime

class AttendeeJourneyChecklistSQLBuilder() {
    companion object {
        /**
         * Indices 0 to 9 follow the activity table columns in PROJECTION order, and index 10 is
         * the status column from the status table.
         */
        const val AJC_ID_INDEX: Int = 0

        const val AJC_TITLE_INDEX: Int = 1

        const val AJC_SUBTITLE_INDEX: Int = 2

        const val AJC_SORT_ORDER_INDEX: Int = 3

        const val AJC_START_TIME_INDEX: Int = 4

        const val AJC_STOP_TIME_INDEX: Int = 5

        const val AJC_DESCRIPTION_INDEX: Int = 6

        const val AJC_PICTURE_URL_INDEX: Int = 7

        const val AJC_ACTION_TITLE_INDEX: Int = 8

        const val AJC_ACTION_LINK_INDEX: Int = 9

        const val AJC_STATUS_INDEX: Int = 10

        /**
         * These index into STATUS_PROJECTION, not PROJECTION, and are used only by toStatusDTO.
         */
        const val AJC_STATUS_TABLE_ACTIVITY_ID_INDEX: Int = 0

        const val AJC_STATUS_TABLE_STATUS_INDEX: Int = 1

        /**
         * Reordering or inserting entries here requires updating the AJC_*_INDEX constants above.
         */
        val PROJECTION = arrayOf(
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.ID),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.TITLE),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.SUBTITLE),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.SORT_ORDER),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.START_TIME),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.STOP_TIME),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.DESCRIPTION),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.PICTURE_URL),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.ACTION_TITLE),
            AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.ACTION_LINK),
            AttendeeJourneyActivityStatusLinksTable.row(AttendeeJourneyActivityStatusLinksTable.Columns.STATUS)
        )

        /**
         * With no list filter, an activity linked to two lists yields two joined rows, and toDTO
         * returns it twice. An activity in no list still yields one row, with a null list_id.
         */
        private val ACTIVITY_LINKS_JOIN =
            "LEFT JOIN ${AttendeeJourneyActivityLinksTable.TABLE_NAME} ON ${
                AttendeeJourneyActivityLinksTable.row(
                    AttendeeJourneyActivityLinksTable.Columns.ACTIVITY_ID
                )
            } = ${AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.ID)}"

        /**
         * When an activity has no status row, the status column is null, and toDTO passes that
         * null to cursorStatusValueToDTO.
         */
        private val ACTIVITY_STATUS_LINKS_JOIN =
            "LEFT JOIN ${AttendeeJourneyActivityStatusLinksTable.TABLE_NAME} ON ${
                AttendeeJourneyActivityTable.row(
                    AttendeeJourneyActivityTable.Columns.ID
                )
            } = ${
                AttendeeJourneyActivityStatusLinksTable.row(
                    AttendeeJourneyActivityStatusLinksTable.Columns.ACTIVITY_ID
                )
            }"

        val WHERE_ACTIVITY_ID =
            "${
                AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.ID)
            } = ?"

        /**
         * This is the FROM text: the activity table followed by both LEFT JOIN clauses, separated
         * by spaces.
         */
        val TABLES =
            "${AttendeeJourneyActivityTable.TABLE_NAME} ${
                ACTIVITY_LINKS_JOIN
            } ${
                ACTIVITY_STATUS_LINKS_JOIN
            } "

        val WHERE_LIST_ID =
            "${
                AttendeeJourneyActivityLinksTable.row(AttendeeJourneyActivityLinksTable.Columns.LIST_ID)
            } = ?"

        val ORDER_BY =
            "${
                AttendeeJourneyActivityTable.row(AttendeeJourneyActivityTable.Columns.SORT_ORDER)
            }"
    }

    fun buildActivityQuery(activityId: String?): SqlQuery {
        return SqlQuery.Builder()
            .setTables(TABLES)
            .setProjection(PROJECTION)
            .apply {
                // A null or empty activityId adds no filter, so the query returns every joined
                // activity row.
                if (!activityId.isNullOrEmpty()) {
                    appendWhere(WHERE_ACTIVITY_ID, activityId)
                }
            }
            .build()
    }

    /**
     * A null count leaves the query without a limit. A null or empty listId leaves it without a
     * list filter. Any limit counts joined rows, not distinct activities.
     */
    fun buildGetActivitiesQuery(count: Int?, listId: String?): SqlQuery {
        return SqlQuery.Builder()
            .setTables(TABLES)
            .setProjection(PROJECTION)
            .orderBy(ORDER_BY)
            .apply {
                // Inside run, limit resolves to the enclosing Builder, since Int has no limit
                // member.
                count?.run { limit(count) }
            }
            .apply {
                if (!listId.isNullOrEmpty()) {
                    appendWhere(WHERE_LIST_ID, listId)
                }
            }
            .build()
    }

    /**
     * Binds 0 to WHERE_SYNC, so only rows still marked not synced are returned.
     */
    fun buildGetPendingStatusesQuery(): SqlQuery =
        SqlQuery.Builder()
            .setTables(AttendeeJourneyActivityStatusLinksTable.TABLE_NAME)
            .setProjection(AttendeeJourneyActivityStatusLinksTable.STATUS_PROJECTION)
            .appendWhere(AttendeeJourneyActivityStatusLinksTable.WHERE_SYNC, 0)
            .build()


    /**
     * Reads from the cursor's current position to its end with moveToNext and does not close the
     * cursor, so the caller owns it. A fresh cursor starts before the first row, so every row is
     * visited.
     */
    fun toDTO(cursor: Cursor): List<AttendeeJourneyActivityDTO> {
        val activities = mutableListOf<AttendeeJourneyActivityDTO>()

        while (cursor.moveToNext()) {
            val id = cursor.getString(AJC_ID_INDEX)
            val title = cursor.getString(AJC_TITLE_INDEX)
            val subtitle = cursor.getString(AJC_SUBTITLE_INDEX)
            val sortOrder = cursor.getInt(AJC_SORT_ORDER_INDEX)
            val startTimeText: String? = cursor.getString(AJC_START_TIME_INDEX)
            val stopTimeText: String? = cursor.getString(AJC_STOP_TIME_INDEX)
            val description = cursor.getString(AJC_DESCRIPTION_INDEX)
            val pictureUrl: String? = cursor.getString(AJC_PICTURE_URL_INDEX)
            val actionTitle: String? = cursor.getString(AJC_ACTION_TITLE_INDEX)
            val actionLink: String? = cursor.getString(AJC_ACTION_LINK_INDEX)
            val cursorStatus: String? = cursor.getString(AJC_STATUS_INDEX)

            // A null or empty time yields null. Any other text must parse, or ZonedDateTime.parse
            // throws and no list is returned.
            val startTime: ZonedDateTime? =
                if (!startTimeText.isNullOrEmpty()) ZonedDateTime.parse(startTimeText) else null

            val stopTime: ZonedDateTime? =
                if (!stopTimeText.isNullOrEmpty()) ZonedDateTime.parse(stopTimeText) else null

            // An action object is created for every row, even when both its title and link are
            // null.
            val action = ActivityActionDTO(
                actionTitle,
                actionLink
            )


            activities.add(
                AttendeeJourneyActivityDTO(
                    id = id,
                    title = title,
                    subtitle = subtitle,
                    sortOrder = sortOrder,
                    startTime = startTime,
                    stopTime = stopTime,
                    description = description,
                    pictureUrl = pictureUrl,
                    action = action,
                    cursorStatusValueToDTO(cursorStatus)
                )
            )
        }

        return activities
    }

    /**
     * Expects a cursor built from STATUS_PROJECTION, as returned for buildGetPendingStatusesQuery,
     * because it reads only indices 0 and 1.
     */
    fun toStatusDTO(cursor: Cursor): List<AttendeeJourneyActivityStatusDTO> {
        val result = mutableListOf<AttendeeJourneyActivityStatusDTO>()

        while (cursor.moveToNext()) {
            val activityId = cursor.getString(AJC_STATUS_TABLE_ACTIVITY_ID_INDEX)
            val status = cursor.getString(AJC_STATUS_TABLE_STATUS_INDEX)

            result.add(
                AttendeeJourneyActivityStatusDTO(activityId, status)
            )
        }

        return result
    }
}
