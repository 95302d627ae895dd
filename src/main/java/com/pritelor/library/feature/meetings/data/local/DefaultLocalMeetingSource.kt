/*
 * Reads, replaces and extends meetings kept in an SQLCipher database that databaseProvider
 * supplies on each call; when it returns null, every operation does nothing or returns an empty
 * list. get runs buildAllMeetingsQuery and turns each row into a Meeting with meetingFromCursor,
 * skipping rows it rejects. set saves each meeting through saveMeeting inside one transaction,
 * then deletes rows whose _id it did not return, so the table ends up holding just the given set.
 * getDataExtensions joins meeting to meeting_extra on _id = serial, which saveMeeting writes, and
 * returns the extension rows of meeting-type identifiers.
 */
package com.pritelor.library.feature.meetings.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteException
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.util.query
import com.pritelor.library.feature.meetings.api.LocalMeetingSource
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.library.feature.meetings.domain.MEETING_OBJECT_TYPE
import com.pritelor.library.feature.schedule.util.getDate
import com.selbero.azimov.util.DateUtil
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import net.zetetic.database.sqlcipher.SQLiteDatabase
import java.util.ArrayList
import java.util.Date

/**
 * Open so that subclasses can swap the provider, the queries, the row mapping and the save step.
 */
open class DefaultLocalMeetingSource(
    protected open val databaseProvider: () -> SQLiteDatabase?
) : LocalMeetingSource {

    companion object {
        const val TAG = "DefaultLocalMeetingSource"
        /**
         * Marks a failed save; set still adds it to the list of kept ids, and saveMeeting writes
         * no extensions for it.
         */
        private const val NO_SERIAL = -1L
    }

    /**
     * Rows are yielded one by one, so after a SQLException the meetings read before the error are
     * still returned. The error is only logged at debug level.
     */
    override suspend fun get(): List<Meeting> = sequence {
        val db = databaseProvider() ?: return@sequence
        val query = buildAllMeetingsQuery()
        try {
            db.query(query).use {
                while (it.moveToNext()) {
                    // A null from meetingFromCursor skips that row, for example a row without an
                    // end time.
                    yield(meetingFromCursor(it) ?: continue)
                }
            }
        } catch (e: SQLException) {
            Log.d(TAG, "Error when reading meetings from user db: ${e.message}")
        }
    }.toList()

    override suspend fun set(meetings: List<Meeting>) {
        val db = databaseProvider() ?: return
        // If a SQLiteException escapes, setTransactionSuccessful is skipped and endTransaction
        // rolls back every save and the delete together.
        db.beginTransaction()

        try {
            val meetingIds = mutableListOf<Long>()
            for (meeting in meetings) {
                // The returned id can be NO_SERIAL when the meeting could not be saved.
                val id = db.saveMeeting(meeting)
                meetingIds.add(id)
            }

            // Remove every stored meeting that is not part of the new set
            val meetingsIdsString = meetingIds.joinToString(",")
            // For saved ids 4 and 7 this runs "_id NOT IN (4,7)" and removes every other meeting
            // row.
            db.delete("meeting", "_id NOT IN ($meetingsIdsString)", null)

            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Log.e(db.toString(), "SQLException:  " + e.message)
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun getDataExtensions(
        ids: List<ObjectIdentifier>
    ): List<MeetingDataExtension> {
        // Identifiers of any other object type are dropped; if none remain, the database is never
        // opened.
        val meetingIds = ids.filter { it.objectType == MEETING_OBJECT_TYPE }
        if (meetingIds.isEmpty()) return emptyList()

        val db = databaseProvider() ?: return emptyList()
        db.beginTransaction()

        try {
            val sqlQuery = buildMeetingDataExtensionsQuery(meetingIds)
            return db.query(sqlQuery).use { cursor ->
                val result = ArrayList<MeetingDataExtension>()
                while (cursor.moveToNext()) {
                    // Columns 1 to 5 follow the order of MeetingExtraTable.PROJECTION; column 0 is
                    // not read.
                    val key = cursor.getString(1)
                    val value = cursor.getString(2)
                    val title = cursor.getString(3)
                    val subtitle = cursor.getString(4)
                    val pictureUrl = cursor.getString(5)
                    // original_id is appended after the projection, so its index equals the
                    // projection size.
                    val meetingOriginalId = cursor.getString(MeetingExtraTable.PROJECTION.size)
                    result.add(
                        MeetingDataExtension(
                            meetingOriginalId,
                            key,
                            value,
                            title,
                            subtitle,
                            pictureUrl
                        )
                    )
                }
                result
            }
        } catch (args: SQLiteException) {
            Log.e(db.toString(), "SQLException:  " + args.message)
        } finally {
            db.endTransaction()
        }

        // Reached only after a SQLiteException was caught and logged.
        return emptyList()
    }


    /** Query for all stored meetings from user db */
    protected open fun buildAllMeetingsQuery(): SqlQuery = SqlQuery.Builder()
        .setTables("meeting")
        .setProjection(MeetingTable.AllMeetings.PROJECTION)
        .build()

    /** Convert db entry from user db to [Meeting] instance */
    protected open fun meetingFromCursor(cursor: Cursor): com.pritelor.library.feature.meetings.api.Meeting? {
        // Columns are read by position in MeetingTable.AllMeetings.PROJECTION: 0 id, 1 name, 2
        // start, 3 stop, 4 location.
        val timeStart = cursor.getDate(2)
        val timeStop = cursor.getDate(3)

        // Either of time start or time stop should not be allowed to be null
        if (timeStart == null || timeStop == null) return null

        val name = cursor.getString(1)
        val location = cursor.getString(4)
        val id = cursor.getString(0)

        // Only these five fields are read back; color, image, description and extensions are not
        // set here.
        return com.pritelor.library.feature.meetings.api.Meeting(
            id = id,
            name = name,
            timeStart = timeStart,
            timeStop = timeStop,
            location = location,
        )
    }

    /** Builds query to fetch data extensions for the meeting entries of [ids] */
    protected open fun buildMeetingDataExtensionsQuery(ids: List<ObjectIdentifier>): SqlQuery {
        // Each id is quoted with sqlEscapeString, and joinToString separates them with ", ". For
        // example, ids a and b give 'a', 'b', and a quote inside an id is doubled.
        val joinedIds = ids
            .filter { it.objectType == MEETING_OBJECT_TYPE }
            .joinToString { DatabaseUtils.sqlEscapeString(it.id.toString()) }

        return SqlQuery.Builder()
            .setTables("meeting INNER JOIN meeting_extra ON _id = serial")
            .setProjection(MeetingExtraTable.PROJECTION.plus("meeting.original_id"))
            .appendWhere("meeting.original_id in ($joinedIds)")
            .build()
    }

    /**
     * Save a meeting to the local db
     * @returns id of saved meeting, id of updated meeting or [NO_SERIAL] if something went wrong
     */
    protected open fun SQLiteDatabase.saveMeeting(meeting: com.pritelor.library.feature.meetings.api.Meeting): Long {
        // Dates are stored as UTC ISO strings
        val timeStartValue = DateUtil.getDatetimeAsUtcIsoString(Date.from(meeting.timeStart.toInstant()))
        val timeEndValue = DateUtil.getDatetimeAsUtcIsoString(Date.from(meeting.timeStop.toInstant()))

        // Values to insert
        val cv = ContentValues().apply {
            put("original_id", meeting.id)
            put("start_time", timeStartValue)
            put("end_time", timeEndValue)
            put("name", meeting.name)
            put("location", meeting.location)
            put("color", meeting.color)
            put("top_right_image", meeting.topRightImage)
            put("description", meeting.description)
        }

        // Try a plain insert first and update the existing row if the insert fails
        var meetingSerial = try {
            // Returns the new row id, or throws when the insert breaks a constraint, which sends
            // the save to the update path.
            insertOrThrow("meeting", null, cv)
        } catch (exc: SQLException) {
            try {
                // The update returns a row count, not an id, so the _id is looked up by
                // original_id afterwards.
                updateWithOnConflict(
                    "meeting",
                    cv,
                    "original_id=?",
                    arrayOf(meeting.id),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                query(
                    "meeting",
                    arrayOf("_id"),
                    "original_id=?",
                    arrayOf(meeting.id),
                    null,
                    null,
                    null
                ).use {
                    if (it.moveToFirst()) {
                        it.getLong(0)
                    } else {
                        // No row has this original_id, so no serial can be given.
                        NO_SERIAL
                    }
                }
            } catch (exc: SQLException) {
                NO_SERIAL
            }
        }

        // Save data extensions
        if (meetingSerial != NO_SERIAL) {
            // Earlier extensions of this meeting are deleted first, so the saved list replaces
            // them instead of merging with them.
            delete(
                "meeting_extra",
                "serial=?",
                arrayOf(meetingSerial.toString())
            )

            // A null extension list counts as empty, so the meeting is left with no extensions.
            val dataExtensions = meeting.dataExtensions.orEmpty()
            for (extension in dataExtensions) {
                val mapCv = ContentValues().apply {
                    put("serial", meetingSerial)
                    put("key", extension.key)
                    put("value", extension.value)
                    put("title", extension.title)
                    put("subtitle", extension.subtitle)
                    put("picture_url", extension.pictureUrl)
                }
                // CONFLICT_REPLACE lets a row that clashes with an existing one replace it instead
                // of failing the save.
                insertWithOnConflict(
                    "meeting_extra",
                    null,
                    mapCv,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
        }

        // Holds the inserted or updated _id, or NO_SERIAL.
        return meetingSerial
    }
}
