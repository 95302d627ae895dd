/*
 * Stores event records in a SQLCipher database table and converts between cursor rows and EventDTO
 * objects. Reads use a query and then asEventDTO, which maps columns by position and drops any row
 * whose zone or dates fail to parse. Writes use asContentValues, which stores dates as ISO offset
 * strings, booleans as 1 or 0 and private codes as a JSON array. saveEvents makes the table match
 * a given list inside one transaction: it inserts each event, falls back to an update, then
 * deletes ids that are not listed. The access timestamp is formatted and parsed through the same
 * standardSdf holder, so it round-trips with one pattern.
 */
package com.pritelor.multievent.data

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteException
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.selbero.azimov.util.Log
import java.io.IOException
import java.text.ParseException
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONException

open class EventStore(val database: SQLiteDatabase) {

    /**
     * Both convertFormat and format call get() on this, and each returns null when get() yields
     * null.
     */
    private val standardSdf = StandardSdf()
    /**
     * A single Moshi adapter for Set<String> serves both directions of the private_codes column.
     */
    private val privateCodesAdapter = Moshi.Builder().build()
        .adapter<Set<String>>(Types.newParameterizedType(Set::class.java, String::class.java))

    /**
     * Emits one value: the converted rows ordered by the start_date_tz text, or null when the
     * database is closed.
     */
    open fun getEvents(key: String): Flow<List<EventDTO>?> = flow {
        database.takeIf { it.isOpen }
            ?.query(
                "events",
                AppDatabaseEventsTable.EVENTS_PROJECTION,
                null,
                null,
                "id",
                null,
                "start_date_tz"
            )
            ?.let { cursor ->
                val storedEvents = cursor.use {
                    val events = mutableListOf<EventDTO>()
                    while (it.moveToNext()) {
                        // A row that fails conversion comes back as null and is skipped, so one
                        // corrupt row does not hide the others.
                        asEventDTO(it)?.let(events::add)
                    }
                    events
                }
                // An empty result is emitted as null, the same value a closed database gives.
                emit(if (storedEvents.isEmpty()) null else storedEvents)
                // Returning here ensures the null below is emitted only when the query was not
                // run.
                return@flow
            }
        emit(null)
    }

    /**
     * Returns null when the database is closed, no row has that id, or the row fails conversion.
     */
    open suspend fun getEvent(appCode: String, eventCode: String): EventDTO? {
        return database.takeIf { it.isOpen }
            ?.query(
                "events",
                AppDatabaseEventsTable.EVENTS_PROJECTION,
                "id = ?",
                arrayOf(eventCode),
                "id",
                null,
                null
            )
            ?.use { if (it.moveToFirst()) asEventDTO(it) else null }
    }

    /**
     * For example, with {a, b, c} stored and the list [a, d], a is updated, d is inserted, and b
     * and c are deleted, all in one transaction.
     */
    open suspend fun saveEvents(appCode: String, eventDTOs: List<EventDTO>) {
        if (!database.isOpen)
            return
        database.beginTransaction()
        try {
            for (event in eventDTOs) {
                val values = asContentValues(event)
                try {
                    // insertOrThrow raises on a conflict such as an existing id, which sends that
                    // event to the update path.
                    database.insertOrThrow(AppDatabaseEventsTable.tableName, null, values)
                } catch (e: SQLiteException) {
                    // Row already exists: update it, keeping its id and access timestamp
                    values.remove("access_timestamp")
                    values.remove("id")
                    database.update(
                        AppDatabaseEventsTable.tableName,
                        values,
                        "id=?",
                        arrayOf(event.id)
                    )
                }
            }
            // Drop stored events that are no longer in the list
            val availableEvents = eventDTOs.joinToString(",") {
                "?"
            }
            // Binds one placeholder per event, so three events give "id NOT IN (?,?,?)". With an
            // empty list, SQLite accepts the empty parentheses, every row matches, and the table
            // is cleared.
            database.delete(
                AppDatabaseEventsTable.tableName,
                "id NOT IN ($availableEvents)",
                eventDTOs.map { it.id }.toTypedArray()
            )
            // This is reached only if no SQLException escaped. Otherwise endTransaction rolls back
            // every insert, update and the delete together.
            database.setTransactionSuccessful()
        } catch (e: SQLException) {
            // The failure is only logged, so the caller cannot tell it from success.
            Log.d(TAG, e.message)
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Overwrites every column, access_timestamp included, with the DTO's values. It returns false
     * only when an SQLException is thrown, and returns true even if no row had that id.
     */
    open suspend fun updateEvent(eventDTO: EventDTO): Boolean {
        database.beginTransaction()
        try {
            database.update(
                AppDatabaseEventsTable.tableName,
                asContentValues(eventDTO),
                "id=?",
                arrayOf(eventDTO.id)
            )
            database.setTransactionSuccessful()
            return true
        } catch (e: SQLException) {
            return false
        } finally {
            database.endTransaction()
        }
    }

    open suspend fun deleteEvents() {
        database.beginTransaction()
        try {
            // Removes every row. Any SQLException skips setTransactionSuccessful, so the delete is
            // rolled back.
            database.takeIf { it.isOpen }?.delete(
                AppDatabaseEventsTable.tableName,
                null,
                null
            )
            database.setTransactionSuccessful()
        } catch (e: SQLException) {
            // ignore
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Column indices must follow the order of EVENTS_PROJECTION. Zone and date failures are
     * rethrown as SQLiteException so that the single catch below logs them and returns null.
     */
    private fun asEventDTO(cursor: Cursor): EventDTO? {
        try {
            val id = cursor.getString(0)
            val timeZone =
                try {
                    val zoneString = cursor.getString(4)
                    // An empty zone string is treated as invalid instead of being passed to
                    // ZoneId.of.
                    if (zoneString.isNotEmpty())
                        ZoneId.of(zoneString)
                    else
                        throw DateTimeException("Invalid zone: $zoneString")
                } catch (e: DateTimeException) {
                    throw SQLiteException("Event $id has an invalid timezone: ${e.message}")
                }
            val startDateTime = try {
                // Expects the ISO offset text that asContentValues writes for start_date_tz.
                ZonedDateTime.parse(cursor.getString(2), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            } catch (e: DateTimeParseException) {
                throw SQLiteException("Event $id has an invalid start date: ${e.message}")
            }
            val endDateTime = try {
                ZonedDateTime.parse(cursor.getString(3), DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            } catch (e: DateTimeParseException) {
                throw SQLiteException("Event $id has an invalid end date: ${e.message}")
            }
            // Integer flag columns read as true when greater than zero, matching the 1 or 0
            // written by asContentValues.
            return EventDTO(
                id,
                cursor.getString(1),
                startDateTime,
                endDateTime,
                timeZone,
                cursor.getString(5),
                cursor.getString(6),
                cursor.getDouble(7),
                cursor.getDouble(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getInt(15) > 0,
                cursor.getString(17),
                cursor.getString(18),
                cursor.getString(19),
                cursor.getString(21),
                cursor.getString(22),
                cursor.getString(23),
                cursor.getInt(24) > 0,
                cursor.getString(25),
                cursor.getInt(26) > 0,
                cursor.getString(27).convertFormat(),
                cursor.getInt(28) > 0,
                deserializePrivateCodes(cursor.getString(30)),
                cursor.getString(31)
            )
        } catch (e: SQLiteException) {
            // Logs the cause and drops this row rather than failing the whole read.
            Log.d(TAG, e.message)
            return null
        }
    }

    /**
     * Keys must match the table's column names. Each boolean is written as 1 or 0 so that
     * asEventDTO can read it back with a greater-than-zero test.
     */
    private fun asContentValues(e: EventDTO): ContentValues {
        val values = ContentValues()
        values.put("id", e.id)
        values.put("title", e.title)
        values.put(
            "start_date_tz",
            e.startDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        values.put(
            "end_date_tz",
            e.endDateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        values.put("tz", e.timeZone.id)
        values.put("city", e.city)
        values.put("country", e.country)
        values.put("gps_lat", e.latitude)
        values.put("gps_lng", e.longitude)
        values.put("picture_url", e.image)
        values.put("picture_thumb", e.thumbImage)
        values.put("background_image_url", e.backgroundImage)
        values.put("description", e.description)
        values.put("website", e.website)
        values.put("venue", e.venue)
        values.put("active", if (e.isActive) 1 else 0)
        values.put("original_id", e.originalId)
        values.put("original_code", e.originalCode)
        values.put("registration_link", e.registrationLink)
        values.put(
            "password_reset_page_url",
            e.passwordResetPageUrl
        )
        values.put("auth_url", e.authUrl)
        values.put("auth_token", e.authToken)
        values.put(
            "login_required",
            if (e.isLoginRequired) 1 else 0
        )
        values.put("extra", e.extra)
        values.put(
            "magic_link_enabled",
            if (e.isMagicLinkEnabled) 1 else 0
        )
        values.put("featured", if (e.isFeatured) 1 else 0)
        // A null accessDate, or a null formatter from standardSdf, stores a null timestamp.
        values.put("access_timestamp", e.accessDate.format())
        values.put(
            "private_codes",
            e.privateCodes.serializePrivateCodes()
        )
        values.put(
            "min_app_version",
            e.minimumAppVersion
        )
        return values
    }

    /**
     * On failure this returns an empty string, which deserializePrivateCodes reads back as an
     * empty set.
     */
    private fun Set<String>.serializePrivateCodes(): String =
        try {
            privateCodesAdapter.toJson(this)
        } catch (e: JSONException) {
            Log.d(TAG, e.message)
            ""
        }

    /**
     * An empty string, JSON null, malformed JSON or a type mismatch each yield an empty set
     * instead of an error.
     */
    private fun deserializePrivateCodes(value: String): Set<String> =
        if (value.isEmpty())
            setOf()
        else
            try {
                privateCodesAdapter.fromJson(value) ?: setOf()
            } catch (e: JSONException) {
                Log.d(TAG, e.message)
                setOf()
            } catch (e: JsonDataException) {
                Log.d(TAG, e.message)
                setOf()
            } catch (e: IOException) {
                Log.d(TAG, e.message)
                setOf()
            }

    /**
     * Null, empty or unparsable text gives null instead of throwing, so a bad timestamp does not
     * drop the row.
     */
    private fun String?.convertFormat(): Date? {
        if (this == null || isEmpty()) {
            return null
        }
        return try {
            standardSdf.get()?.parse(this)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * A null date passes through as null.
     */
    private fun Date?.format(): String? = this?.let {
        standardSdf.get()?.format(it)
    }

    companion object {
        private const val TAG = "EventStore"
    }
}
