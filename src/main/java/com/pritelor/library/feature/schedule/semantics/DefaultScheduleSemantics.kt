/*
 * Supplies every display text the schedule feature asks for through ScheduleSemantics by looking
 * it up in Settings. Each getter calls Settings.requireString with a fixed key string and a string
 * resource id from this module's R class, and returns whatever that call returns. Nothing is
 * cached, so each call does a fresh lookup and reflects the Settings state at that moment. The
 * getters share no state and need no particular call order.
 */
package com.pritelor.library.feature.schedule.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * The class is open and its overrides are not final, so a subclass can replace any single text and
 * inherit the rest; it holds no fields, so any two instances behave alike.
 */
open class DefaultScheduleSemantics: ScheduleSemantics {


    /**
     * Every getter follows this pattern: the first argument is the Settings key, and the second is
     * the resource id passed in the same call. Editing the key string changes which setting is
     * read, while editing only the resource id leaves the key untouched.
     */
    override fun getEmptyStateTitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_empty_title", R.string.schedule_empty_view_empty_title)

    override fun getEmptyStateSubtitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_empty_subtitle", R.string.schedule_empty_view_empty_subtitle)

    override fun getEmptyStateFilteredTitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_filtered_title", R.string.schedule_empty_view_filtered_title)

    override fun getEmptyStateFilteredSubtitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_filtered_subtitle", R.string.schedule_empty_view_filtered_subtitle)

    override fun getErrorStateTitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_error_title", R.string.schedule_empty_view_error_title)

    override fun getErrorStateSubtitle(): String = Settings.requireString("SEMANTICS_schedule_empty_view_error_subtitle", R.string.schedule_empty_view_error_subtitle)

    override fun getTabTitleSchedule(): String = Settings.requireString("SEMANTICS_schedulev2_tab_title_schedule", R.string.schedulev2_tab_title_schedule)

    override fun getTabTitleAgenda(): String = Settings.requireString("SEMANTICS_schedulev2_tab_title_agenda", R.string.schedulev2_tab_title_agenda)

    /**
     * For the getters above, the resource name is the key without its SEMANTICS_ prefix. From here
     * on, most resource names repeat their key exactly, so a new entry's resource name cannot be
     * derived from its key by one fixed rule.
     */
    override fun getEmptyAgendaStateTitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_title", R.string.SEMANTICS_schedulev2_agenda_empty_title)

    override fun getEmptyAgendaStateSubtitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_subtitle", R.string.SEMANTICS_schedulev2_agenda_empty_subtitle)

    /**
     * The login-required title, subtitle and button text form a second empty-agenda variant.
     * Nothing here chooses between it and the plain empty-agenda texts; the caller makes that
     * choice.
     */
    override fun getEmptyAgendaStateLoginRequiredTitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_login_required_empty_title", R.string.SEMANTICS_schedulev2_agenda_login_required_empty_title)

    override fun getEmptyAgendaStateLoginRequiredSubtitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_login_required_empty_subtitle", R.string.SEMANTICS_schedulev2_agenda_login_required_empty_subtitle)

    override fun getEmptyAgendaStateLoginButtonText(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_login_button_text", R.string.SEMANTICS_schedulev2_agenda_login_button_text)

    /**
     * The empty-day texts for the personal agenda and for the full schedule are separate getters
     * with separate keys, so overriding one pair leaves the other unchanged.
     */
    override fun getMyAgendaEmptyDayTitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_day_title", R.string.SEMANTICS_schedulev2_agenda_empty_day_title)

    override fun getMyAgendaEmptyDaySubtitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_empty_day_subtitle", R.string.SEMANTICS_schedulev2_agenda_empty_day_subtitle)

    override fun getScheduleEmptyDayTitle(): String = Settings.requireString("SEMANTICS_schedulev2_schedule_empty_day_title", R.string.SEMANTICS_schedulev2_schedule_empty_day_title)

    override fun getScheduleEmptyDaySubtitle(): String = Settings.requireString("SEMANTICS_schedulev2_schedule_empty_day_subtitle", R.string.SEMANTICS_schedulev2_schedule_empty_day_subtitle)

    override fun getTemporalFilterTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filters_temporal_title", R.string.SEMANTICS_schedulev2_filters_temporal_title)

    override fun getSessionCategoryFilterTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filters_session_category_title", R.string.SEMANTICS_schedulev2_filters_session_category_title)

    override fun getVenueCategoryFilterTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filters_venue_category_title", R.string.SEMANTICS_schedulev2_filters_venue_category_title)

    override fun getEasyFiltersAllText(): String = Settings.requireString("SEMANTICS_easy_filter_all_text", R.string.SEMANTICS_easy_filter_all_text)

    override fun getEasyFiltersShowText(): String = Settings.requireString("SEMANTICS_easy_filter_show_text", R.string.SEMANTICS_easy_filter_show_text)

    override fun getScheduleEasyFiltersTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filters_easyfilters_title", R.string.SEMANTICS_schedulev2_filters_session_category_title)

    /**
     * The action labels are fetched without any format arguments. Whatever Settings returns is the
     * final label unless the caller formats it further.
     */
    override fun getWatchLiveActionText(): String = Settings.requireString("SEMANTICS_watch_live_action_text", R.string.SEMANTICS_watch_live_action_text)

    override fun getRecommendationReason(): String = Settings.requireString("SEMANTICS_session_recommendation_reason", R.string.SEMANTICS_session_recommendation_reason)

    override fun getGapCellActionText(): String = Settings.requireString("SEMANTICS_agenda_gap_cell_action_text", R.string.SEMANTICS_agenda_gap_cell_action_text)

    override fun getScheduleFilteredListTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filtered_list_title", R.string.SEMANTICS_schedulev2_filtered_list_title)

    override fun getScheduleAgendaGapsFilteredListTitle(): String = Settings.requireString("SEMANTICS_schedulev2_agenda_gap_filtered_list_title", R.string.SEMANTICS_schedulev2_agenda_gap_filtered_list_title)

    override fun getFilteredListEmptyTitle(): String = Settings.requireString("SEMANTICS_schedulev2_filtered_list_empty_title", R.string.SEMANTICS_schedulev2_filtered_list_empty_title)

    override fun getFilteredListEmptySubtitle(): String = Settings.requireString("SEMANTICS_schedulev2_filtered_list_empty_subtitle", R.string.SEMANTICS_schedulev2_filtered_list_empty_subtitle)

    override fun getUrlLinkActionText(): String = Settings.requireString("SEMANTICS_url_link_action_text", R.string.SEMANTICS_url_link_action_text)

    override fun getTicketLinkActionText(): String = Settings.requireString("SEMANTICS_ticket_link_action_text", R.string.SEMANTICS_ticket_link_action_text)

    /**
     * This is the last of the 33 overrides. Together they cover every member of ScheduleSemantics,
     * and they must keep doing so because the interface gives no default bodies.
     */
    override fun getDocumentLinkActionText(): String = Settings.requireString("SEMANTICS_document_link_action_text", R.string.SEMANTICS_document_link_action_text)
}
