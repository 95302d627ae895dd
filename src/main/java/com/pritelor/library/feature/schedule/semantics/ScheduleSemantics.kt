/*
 * Declares the contract for the schedule feature's display texts: 33 getters that take no
 * parameters and each return one String. An implementation such as DefaultScheduleSemantics
 * decides where each text comes from, and callers depend only on this interface.
 */
package com.pritelor.library.feature.schedule.semantics

/**
 * No member has a default body, so adding a getter forces every implementer to add it too.
 */
interface ScheduleSemantics {
    fun getEmptyStateTitle(): String
    fun getEmptyStateSubtitle(): String
    fun getEmptyStateFilteredTitle(): String
    fun getEmptyStateFilteredSubtitle(): String
    fun getErrorStateTitle(): String
    fun getErrorStateSubtitle(): String
    fun getTabTitleSchedule(): String
    fun getTabTitleAgenda(): String
    /**
     * The agenda getters cover the overall empty state, a login-required variant with its button
     * text, and empty single days.
     */
    fun getEmptyAgendaStateTitle(): String
    fun getEmptyAgendaStateSubtitle(): String
    fun getEmptyAgendaStateLoginRequiredTitle(): String
    fun getEmptyAgendaStateLoginRequiredSubtitle(): String
    fun getEmptyAgendaStateLoginButtonText(): String
    fun getMyAgendaEmptyDayTitle(): String
    fun getMyAgendaEmptyDaySubtitle(): String
    fun getScheduleEmptyDayTitle(): String
    fun getScheduleEmptyDaySubtitle(): String
    fun getTemporalFilterTitle(): String
    fun getSessionCategoryFilterTitle(): String
    fun getVenueCategoryFilterTitle(): String
    fun getEasyFiltersAllText(): String
    fun getEasyFiltersShowText(): String
    fun getScheduleEasyFiltersTitle(): String
    /**
     * Action texts take no parameters, so callers get fixed labels.
     */
    fun getWatchLiveActionText(): String
    fun getRecommendationReason(): String
    fun getGapCellActionText(): String
    fun getScheduleFilteredListTitle(): String
    fun getScheduleAgendaGapsFilteredListTitle():String
    fun getFilteredListEmptyTitle(): String
    fun getFilteredListEmptySubtitle(): String
    fun getUrlLinkActionText(): String
    fun getTicketLinkActionText(): String
    fun getDocumentLinkActionText(): String
}
