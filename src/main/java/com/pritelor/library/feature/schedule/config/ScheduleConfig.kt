package com.pritelor.library.feature.schedule.config

import com.pritelor.config.CONFIG
import com.selbero.azimov.Settings
import java.time.ZoneId

/**
 * Schedule settings of the event.
 */
interface ScheduleConfig {
    /** The event's time zone id, e.g. "America/Vancouver". */
    fun defaultTimeZone(): String

    fun zoneId(): ZoneId = ZoneId.of(defaultTimeZone())

    fun hideFilters(): Boolean

    /** Categories of different groups must all match (AND) instead of any (OR). */
    fun useAndFilterCategoryLogic(): Boolean

    /** The JSON of the public/private (all/mine) options of My Agenda, in display order. */
    fun scheduleMyAgendaShowAllOrder(): String

    /** Fewest subcategories for which a "select all" box is shown. */
    fun minSubcategoryCount(): Int

    /** The tabs of the schedule screen, by PageType urlType, in order; empty means all defaults. */
    fun schedulePages(): List<String>

    /** Shortest free time, in minutes, shown as a gap in My Agenda; 0 turns gaps off. */
    fun minimumGapMinutes(): Int

    /** Names of the action types shown as buttons on session rows, in order. */
    fun primaryActionNames(): List<String>

    /** The JSON list of the easy filters ({"id", "name", "page"}) shown as chips. */
    fun scheduleEasyFilters(): String
}

open class DefaultScheduleConfig : ScheduleConfig {
    override fun defaultTimeZone(): String = CONFIG.defaultTimezone() ?: ZoneId.systemDefault().id

    override fun hideFilters(): Boolean = Settings.getBoolean("CONFIG_schedule_hide_filters", false)

    override fun useAndFilterCategoryLogic(): Boolean =
        Settings.getBoolean("CONFIG_schedule_filter_and_logic", false)

    override fun scheduleMyAgendaShowAllOrder(): String =
        Settings.getString("CONFIG_schedule_my_agenda_show_all_order") ?: "[]"

    override fun minSubcategoryCount(): Int = Settings.getInt("CONFIG_filters_min_subcategory_count", 5)

    override fun schedulePages(): List<String> =
        Settings.getString("CONFIG_schedule_pages")
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()

    override fun minimumGapMinutes(): Int = Settings.getInt("CONFIG_schedule_my_agenda_gap_minutes", 30)

    override fun primaryActionNames(): List<String> =
        Settings.getString("CONFIG_schedule_primary_actions")
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()

    override fun scheduleEasyFilters(): String = Settings.getString("CONFIG_schedule_easy_filters") ?: "[]"
}
