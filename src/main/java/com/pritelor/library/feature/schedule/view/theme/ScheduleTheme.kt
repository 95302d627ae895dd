/*
 * Keeps the colour ints and text styles that the schedule's adapters and view holders read while
 * they bind. All colour fields are plain mutable ints that start at 0, which as an Android colour
 * is fully transparent, and stay so until loadResources fills them. So a screen must call
 * loadResources with a Context before it binds any day cell, header or row. The gradient angle and
 * the two text styles are never touched there and keep their defaults unless a caller or subclass
 * sets them.
 */
package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.graphics.Typeface
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

/**
 * The schedule screens' colours and text styles. Each colour is the event theme's value for the
 * colour's resource name, else the app's resource; [loadResources] reads them (again) for a
 * screen about to be drawn.
 */
open class ScheduleTheme {

    /**
     * Each colour field holds the int that Theme.getColor returns for one resource and is
     * overwritten on every loadResources call.
     */
    var daySelectorBackgroundColor: Int = 0
    var daySelectorDividerColor: Int = 0
    var daySelectorTextColor: Int = 0
    var daySelectorSelectedColor: Int = 0
    var daySelectorSelectedTextColor: Int = 0
    var daySelectorTodayColor: Int = 0
    var daySelectorNoSessionsTextColor: Int = 0
    var tabContainerBackgroundColor: Int = 0
    var tabBorderColor: Int = 0
    var tabUnSelectedTextColor: Int = 0
    var tabSelectedTextColor: Int = 0
    var tabIndicatorColor: Int = 0
    var tabBackgroundColor: Int = 0
    var sectionHeaderTextColor: Int = 0
    var sectionHeaderBackgroundColor: Int = 0
    var sectionHeaderBackgroundColorGradient: Int = 0

    /** Angle of the section header's gradient, in degrees (0 = left to right). */
    var sectionHeaderBackgroundColorGradientAngle: Int = 0
    var sessionTitleTextColor: Int = 0
    var sessionSubtitleTextColor: Int = 0
    var sessionThumbnailBgColor: Int = 0
    var emptyAgendaIconColor: Int = 0
    var actionBarTextColor: Int = 0

    /** A [Typeface] style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    var sessionTitleTextStyle: Int = Typeface.BOLD
    /**
     * Like sessionTitleTextStyle, this is left alone by loadResources, so only a caller or
     * subclass changes it.
     */
    var sessionSubtitleTextStyle: Int = Typeface.NORMAL

    /**
     * Open so a subclass can read further values; an override that skips super leaves every colour
     * below at 0. Each call reassigns all twenty colours, so calling it again after the context's
     * configuration changes refreshes them in place.
     */
    open fun loadResources(context: Context) {
        daySelectorBackgroundColor = Theme.getColor(context, R.color.schedule_day_selector_background_color)
        daySelectorDividerColor = Theme.getColor(context, R.color.schedule_day_selector_divider_color)
        daySelectorTextColor = Theme.getColor(context, R.color.schedule_day_selector_text_color)
        daySelectorSelectedColor = Theme.getColor(context, R.color.schedule_day_selector_selected_color)
        daySelectorSelectedTextColor = Theme.getColor(context, R.color.schedule_day_selector_selected_text_color)
        daySelectorTodayColor = Theme.getColor(context, R.color.schedule_day_selector_today_color)
        daySelectorNoSessionsTextColor = Theme.getColor(context, R.color.schedule_day_selector_no_sessions_text_color)
        tabContainerBackgroundColor = Theme.getColor(context, R.color.schedule_tab_container_background_color)
        tabBorderColor = Theme.getColor(context, R.color.schedule_tab_border_color)
        // The unselected tab text reads the resource named schedule_tab_text_color, which has no
        // "unselected" in its name.
        tabUnSelectedTextColor = Theme.getColor(context, R.color.schedule_tab_text_color)
        tabSelectedTextColor = Theme.getColor(context, R.color.schedule_tab_selected_text_color)
        tabIndicatorColor = Theme.getColor(context, R.color.schedule_tab_indicator_color)
        tabBackgroundColor = Theme.getColor(context, R.color.schedule_tab_background_color)
        sectionHeaderTextColor = Theme.getColor(context, R.color.schedule_section_header_text_color)
        sectionHeaderBackgroundColor = Theme.getColor(context, R.color.schedule_section_header_background_color)
        // Only the gradient's second colour is loaded here; its angle field is not.
        sectionHeaderBackgroundColorGradient =
            Theme.getColor(context, R.color.schedule_section_header_background_color_gradient)
        sessionTitleTextColor = Theme.getColor(context, R.color.schedule_session_title_text_color)
        sessionSubtitleTextColor = Theme.getColor(context, R.color.schedule_session_subtitle_text_color)
        sessionThumbnailBgColor = Theme.getColor(context, R.color.schedule_session_thumbnail_background_color)
        emptyAgendaIconColor = Theme.getColor(context, R.color.schedule_empty_agenda_icon_color)
        // This colour comes from the azimov library's own R class, not from this module's schedule
        // resources.
        actionBarTextColor = Theme.getColor(context, com.selbero.azimov.R.color.actionbar_textColor)
    }
}
