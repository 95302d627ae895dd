/*
 * Turns quick action filter descriptions into UI filter chips and turns the chips the user has
 * switched on back into one combined schedule filter. The toPointrMapHighlightFilterUI method
 * parses each DTO's colour strings, time window and entity type into a default filter, and wraps
 * it in a chip that starts inactive. The transform method later reads the active flags and the
 * filter values from those chips. Each parse helper maps bad or missing input to null, so one
 * malformed field leaves that property unset without dropping the chip.
 */
package com.pritelor.pointr.presentation.transformer

import android.graphics.Color

import com.pritelor.core.model.ObjectType
import com.pritelor.pointr.domain.filters.PointrScheduleItemAlwaysFilter
import com.pritelor.pointr.domain.filters.PointrScheduleItemAndFilter
import com.pritelor.pointr.domain.filters.PointrScheduleItemDefaultFilter
import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.domain.model.PointrQuickActionFilterDTO
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI.PointrMapHighlightFilterUI
import com.selbero.azimov.util.Log

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.DateTimeException

class PointrQuickActionFilterTransformer {

    /**
     * Active chips are joined with AND, so an item has to pass every selected filter. For example,
     * three chips with two of them active give an AND of those two filters. An empty list, or a
     * list with no active chip, gives an always filter built with true.
     */
    fun transform(value: List<PointrMapHighlightFilterUI>): PointrScheduleItemFilter {
        return if (value.isNotEmpty() && value.any { it.active }) {
            val filters = value.filter { it.active }.map { it.value }
            PointrScheduleItemAndFilter(filters)
        } else {
            PointrScheduleItemAlwaysFilter(true)
        }
    }

    /**
     * Chips come out in the same order as the DTOs, one chip per DTO, and none of them starts
     * active.
     */
    fun toPointrMapHighlightFilterUI(value: List<PointrQuickActionFilterDTO>): List<PointrMapHighlightFilterUI> {
        val ui = mutableListOf<PointrMapHighlightFilterUI>()
        for (item in value) {
            val title = item.title

            // Each of the six colours is parsed on its own, so one bad colour string becomes null
            // and the others still parse.
            val color = parseFilterColor(item.color)
            val activeColor = parseFilterColor(item.activeColor)

            val textColor = parseFilterColor(item.textColor)
            val textActiveColor = parseFilterColor(item.textActiveColor)

            val borderColor = parseFilterColor(item.borderColor)
            val borderActiveColor = parseFilterColor(item.borderActiveColor)

            val isFavourited = item.isFavorited
            val isRegistered = item.isRegistered
            val minTimeStart = parseFilterDateTime(item.minTimeStart)
            val maxTimeStart = parseFilterDateTime(item.maxTimeStart)
            val objectType = parseEntityType(item.entityType, item.entitySubtype)
            val objectDisplayType = item.detailsDisplayType
            val isNearMe = item.isNearMe
            val distance = item.distance
            // The time window, favourite and registered flags, object type, display type, near-me
            // flag and distance are handed to the default filter exactly as parsed; any of them
            // may be null.
            val filter = PointrScheduleItemDefaultFilter(
                minTimeStart,
                maxTimeStart,
                isFavourited,
                isRegistered,
                objectType,
                objectDisplayType,
                isNearMe,
                distance
            )
            val analyticsId = item.analyticsId

            ui.add(
                PointrMapHighlightFilterUI(
                    text = title,
                    color = color,
                    activeColor = activeColor,
                    textColor = textColor,
                    textActiveColor = textActiveColor,
                    borderColor = borderColor,
                    borderActiveColor = borderActiveColor,
                    active = false,
                    value = filter,
                    analyticsId = analyticsId
                )
            )
        }
        return ui
    }

    /**
     * A null input returns null without logging. An unparseable string throws, which is caught
     * here, logged at debug level and mapped to null.
     */
    fun parseFilterColor(value: String?): Int? = try {
        value?.let { Color.parseColor(it) }
    } catch (e: Exception) {
        Log.d(TAG, "Error parsing color string: $value")
        null
    }

    /**
     * A null entityType gives a null object type.
     */
    fun parseEntityType(entityType: String?, entitySubType: String?): ObjectType? =
        if (entityType != null) ObjectType(entityType) else null

    // Expects "yyyy-MM-dd HH:mm:ss" in UTC
    fun parseFilterDateTime(value: String?): ZonedDateTime? {
        // A null input returns null quietly, and only malformed non-null strings are logged.
        if (value == null) return null
        return try {
            // The length check runs first so that the fixed index reads below stay inside the
            // string. A failed require throws IllegalArgumentException, which the second catch
            // turns into null.
            require(value.length == 19) { "Required string length of 19, found ${value.length}" }
            require(value[4] == '-') { "Missing required '-' at index 4" }
            require(value[7] == '-') { "Missing required '-' at index 7" }
            require(value[10] == ' ') { "Missing required ' ' at index 10" }
            require(value[13] == ':') { "Missing required ':' at index 13" }
            require(value[16] == ':') { "Missing required ':' at index 16" }
            // Out-of-range fields (e.g. month 13) make ZonedDateTime.of throw DateTimeException,
            // which is caught and gives null. Example: "2024-03-05 14:30:00" gives
            // 2024-03-05T14:30Z.
            ZonedDateTime.of(
                Character.digit(value[0], 10) * 1000 + Character.digit(value[1], 10) * 100 +
                    Character.digit(value[2], 10) * 10 + Character.digit(value[3], 10),
                Character.digit(value[5], 10) * 10 + Character.digit(value[6], 10),
                Character.digit(value[8], 10) * 10 + Character.digit(value[9], 10),
                Character.digit(value[11], 10) * 10 + Character.digit(value[12], 10),
                Character.digit(value[14], 10) * 10 + Character.digit(value[15], 10),
                Character.digit(value[17], 10) * 10 + Character.digit(value[18], 10),
                0,
                ZoneOffset.UTC
            )
        } catch (e: DateTimeException) {
            // Both failure paths log the raw string and return null, so callers cannot tell a
            // missing time from a malformed one.
            Log.d(TAG, "Error parsing DateTime string: $value")
            null
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Error parsing DateTime string: $value")
            null
        }
    }

    companion object {
        /**
         * Tag passed to Log.d by the parse helpers.
         */
        const val TAG = "PointrQuickActionFilterTransformer"
    }
}
