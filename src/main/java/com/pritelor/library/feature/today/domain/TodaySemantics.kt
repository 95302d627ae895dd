/*
 * Supplies the user-facing texts for the today screen: greetings by time of day (plain and with a
 * name), the login and schedule carousel cards, and the list section headers. Each getter passes
 * Settings.requireString a key and an Android string resource id and returns its result, so
 * nothing is cached here. The class and every getter are open, so a subclass can replace any
 * single text while the rest keep this lookup.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * TodaySessionListGrouper reads its today, tomorrow and upcoming-sessions headers from an instance
 * of this class.
 */
open class TodaySemantics {
    /**
     * Each key string equals the name of the resource passed with it, so renaming one side means
     * renaming both.
     */
    open fun todayGreetingMorning(): String = Settings.requireString(
        "SEMANTICS_today_greeting_morning",
        R.string.SEMANTICS_today_greeting_morning
    )

    open fun todayGreetingAfternoon(): String = Settings.requireString(
        "SEMANTICS_today_greeting_afternoon",
        R.string.SEMANTICS_today_greeting_afternoon
    )

    open fun todayGreetingEvening(): String = Settings.requireString(
        "SEMANTICS_today_greeting_evening",
        R.string.SEMANTICS_today_greeting_evening
    )

    /**
     * The name variants have their own keys and resources, so they change independently of the
     * plain greetings above.
     */
    open fun todayGreetingMorningName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_morning_name",
        R.string.SEMANTICS_today_greeting_morning_name
    )

    open fun todayGreetingAfternoonName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_afternoon_name",
        R.string.SEMANTICS_today_greeting_afternoon_name
    )

    open fun todayGreetingEveningName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_evening_name",
        R.string.SEMANTICS_today_greeting_evening_name
    )

    open fun todayCarouselLoginCardHeader(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_header",
        R.string.SEMANTICS_today_carousel_login_card_header
    )

    open fun todayCarouselLoginCardBody(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_body",
        R.string.SEMANTICS_today_carousel_login_card_body
    )

    open fun todayCarouselLoginCardActionText(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_action_text",
        R.string.SEMANTICS_today_carousel_login_card_action_text
    )

    open fun todayCarouselScheduleCardHeader(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_header",
        R.string.SEMANTICS_today_carousel_schedule_card_header
    )

    open fun todayCarouselScheduleCardBody(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_body",
        R.string.SEMANTICS_today_carousel_schedule_card_body
    )

    open fun todayCarouselScheduleCardActionText(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_action_text",
        R.string.SEMANTICS_today_carousel_schedule_card_action_text
    )

    /**
     * Unlike the method name, the key and resource end in _header; the tomorrow getter below
     * follows the same pattern.
     */
    open fun todayListSectionToday(): String = Settings.requireString(
        "SEMANTICS_today_list_section_today_header",
        R.string.SEMANTICS_today_list_section_today_header
    )

    open fun todayListSectionTomorrow(): String = Settings.requireString(
        "SEMANTICS_today_list_section_tomorrow_header",
        R.string.SEMANTICS_today_list_section_tomorrow_header
    )

    open fun todayListSectionSignIn(): String = Settings.requireString(
        "SEMANTICS_today_list_section_sign_in",
        R.string.SEMANTICS_today_list_section_sign_in
    )

    open fun todayListSectionUpcomingSessions(): String = Settings.requireString(
        "SEMANTICS_today_list_section_upcoming_sessions",
        R.string.SEMANTICS_today_list_section_upcoming_sessions
    )
}
