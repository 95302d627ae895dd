/*
 * Reads a sessions navigation URI into a `SessionsFilter`: time bounds, category and session IDs,
 * sort order and a gap flag. Each parameter is optional. A missing or unparsable value falls back
 * to null, `SortOrder.TIME` or false, and no exception reaches the caller.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.data.model.SortOrder
import com.selbero.azimov.util.Log
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class DefaultSessionsNavParser : SessionsNavParser {

    companion object {
        const val TAG = "DefaultSessionsNavParser"

        @VisibleForTesting const val TIME_START = "time_start"
        @VisibleForTesting const val TIME_STOP = "time_stop"
        @VisibleForTesting const val CATEGORY_IDS = "category_ids"
        @VisibleForTesting const val TITLE = "title"
        @VisibleForTesting const val SORT_ORDER = "sort_order"
        @VisibleForTesting const val SESSION_IDS = "session_ids"
        @VisibleForTesting const val GAP = "gap"
    }

    override fun parseNavUri(uri: Uri): SessionsFilter {
        val timeStart = parseDate(uri.getQueryParameter(TIME_START))
        val timeStop = parseDate(uri.getQueryParameter(TIME_STOP))
        // Entries are only trimmed, not filtered, so `a,,b` keeps an empty middle ID.
        val categoryIds = uri.getQueryParameter(CATEGORY_IDS)?.split(",")?.map { it.trim() }
        // Only the exact value `alpha` selects alphabetical order. A missing or any other value,
        // including `ALPHA`, sorts by time.
        val sortOrder = if (uri.getQueryParameter(SORT_ORDER) == "alpha") SortOrder.ALPHA else SortOrder.TIME
        val sessionIds = uri.getQueryParameter(SESSION_IDS)
            ?.split(",")?.map { it.trim() }
            ?.let { ids -> if (ids.all { it.isEmpty() }) null else ids }
        // Only the literal `true` enables the gap. `True`, `1` or a missing parameter all give
        // false.
        val gap = uri.getQueryParameter(GAP) == "true"
        return SessionsFilter(timeStart, timeStop, categoryIds, null, sortOrder, sessionIds, gap)
    }

    /**
     * Expects an ISO date-time with an explicit offset. A local time without an offset fails to
     * parse, and this returns null instead of throwing.
     */
    private fun parseDate(dateString: String?): ZonedDateTime? =
        if (dateString == null)
            null
        else try {
            ZonedDateTime.parse(dateString, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        } catch (e: DateTimeParseException) {
            Log.d(TAG, "Error parsing database DateTime string: $dateString")
            null
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Error parsing database DateTime string: $dateString")
            null
        }
}
