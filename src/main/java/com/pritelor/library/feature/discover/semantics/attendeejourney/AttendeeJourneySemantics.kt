/*
 * Supplies the attendee-journey checklist's texts. The interface names each text. The default
 * implementation reads each one from Settings under its own SEMANTICS_discover_attendee_journey_
 * key, passing the matching string resource as the fallback.
 */
package com.pritelor.library.feature.discover.semantics.attendeejourney

import com.galnevel.cestech.R
import com.selbero.azimov.Settings

/**
 * The attendee-journey checklist's texts.
 */
interface AttendeeJourneySemantics {
    /**
     * Each method returns a non-null String. Any implementation must supply all ten texts.
     */
    fun attendeeJourneyEmptyTitle(): String
    fun attendeeJourneyEmptySubtitle(): String
    fun showMoreActivitiesButtonTitle(): String
    fun completeButtonTitle(): String
    fun undoCompleteButtonTitle(): String
    fun skipButtonTitle(): String
    fun incompleteStatusTitle(): String
    fun completedStatusTitle(): String
    fun skippedStatusTitle(): String
    fun expiredStatusTitle(): String
}

/**
 * Each text is the setting `SEMANTICS_discover_<name>`, else the app's string.
 */
open class DefaultAttendeeJourneySemantics : AttendeeJourneySemantics {
    /**
     * Nothing is cached: each call reads Settings again, so a changed setting shows on the next
     * call.
     */
    override fun attendeeJourneyEmptyTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_empty_title", R.string.SEMANTICS_discover_attendee_journey_empty_title)
    override fun attendeeJourneyEmptySubtitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_empty_subtitle", R.string.SEMANTICS_discover_attendee_journey_empty_subtitle)
    /**
     * The key and resource here use show_more_button_title rather than the method's wording. When
     * renaming, keep the setting key and the resource id in step.
     */
    override fun showMoreActivitiesButtonTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_show_more_button_title", R.string.SEMANTICS_discover_attendee_journey_show_more_button_title)
    override fun completeButtonTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_complete_button_title", R.string.SEMANTICS_discover_attendee_journey_complete_button_title)
    override fun undoCompleteButtonTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_undo_complete_button_title", R.string.SEMANTICS_discover_attendee_journey_undo_complete_button_title)
    override fun skipButtonTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_skip_button_title", R.string.SEMANTICS_discover_attendee_journey_skip_button_title)
    override fun incompleteStatusTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_incomplete_status_title", R.string.SEMANTICS_discover_attendee_journey_incomplete_status_title)
    override fun completedStatusTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_completed_status_title", R.string.SEMANTICS_discover_attendee_journey_completed_status_title)
    override fun skippedStatusTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_skipped_status_title", R.string.SEMANTICS_discover_attendee_journey_skipped_status_title)
    /**
     * Each key matches its resource id letter for letter. Adding a text means adding both a method
     * to the interface and a string resource of that name.
     */
    override fun expiredStatusTitle(): String = Settings.requireString("SEMANTICS_discover_attendee_journey_expired_status_title", R.string.SEMANTICS_discover_attendee_journey_expired_status_title)
}
