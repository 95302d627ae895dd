/*
 * Implements PointrConfig by reading each value from the azimov Settings store under a fixed key
 * and passing a default with every lookup. Numbers and flags use CONFIG_ keys with literal
 * defaults. Texts and the two quick-action JSON strings go through Settings.requireString with a
 * string resource. Nothing is cached and the class holds no state, so every call asks Settings
 * again and returns whatever it holds at that moment, and calls can come in any order.
 */
package com.pritelor.pointr.config

import com.pritelor.pointr.R
import com.selbero.azimov.Settings

/**
 * Holds all default Pointr Settings
 */
class DefaultPointrConfig: PointrConfig {
    /**
     * The level and animation getters pass literal Int defaults, 1 and 2, along with their keys.
     * Nothing in this class checks the range of either value.
     */
    override fun defaultLevel(): Int =
        Settings.getInt("CONFIG_pointr_default_level", 1)


    override fun defaultAnimation(): Int =
        Settings.getInt("CONFIG_pointr_animation", 2)


    /**
     * This pairs with maxAttemptsForNavigation. With both defaults in place, callers get an
     * interval of 1.0 and a limit of 5 attempts. The keys say timer and retry rather than matching
     * the method names, so search by key when tracing a setting.
     */
    override fun timeIntervalForNavigation(): Double =
        Settings.getDouble("CONFIG_pointr_location_timer_interval", 1.0)


    override fun maxAttemptsForNavigation(): Int =
        Settings.getInt("CONFIG_pointr_location_timer_max_retry", 5)
    /**
     * From here on, each text getter calls requireString with a key spelled exactly like the
     * resource name in this module's R. Renaming one without the other makes the two fall out of
     * step.
     */
    override fun venueCardDirectionsButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_venue_view_directions_button_text",
            R.string.SEMANTICS_pointr_venue_view_directions_button_text
        )


    override fun detailsDisplayCardButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_open_map_button_text",
            R.string.SEMANTICS_pointr_open_map_button_text
        )

    override fun venueCardDetailsButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_view_details_button_text",
            R.string.SEMANTICS_pointr_view_details_button_text
        )

    override fun pathFindingModeNormalButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_navigation_view_pathfinding_mode_normal_text",
            R.string.SEMANTICS_pointr_navigation_view_pathfinding_mode_normal_text
        )

    override fun pathFindingModeAccessibleButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_navigation_view_pathfinding_mode_accessible_text",
            R.string.SEMANTICS_pointr_navigation_view_pathfinding_mode_accessible_text
        )

    override fun pathFindingModeNavigateLabelText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_view_details_instructions_text",
            R.string.SEMANTICS_pointr_view_details_instructions_text
        )

    override fun venueCardDirectionsStartButtonText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_navigation_view_start_button_text",
            R.string.SEMANTICS_pointr_navigation_view_start_button_text
        )


    override fun buildingListTitleText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_building_selector_title_text",
            R.string.SEMANTICS_pointr_building_selector_title_text
        )

    /**
     * The empty-view texts come in two sets of three, generic and connection failed. Each set has
     * a title, a body and a call to action, so a new empty state follows the same three-getter
     * pattern.
     */
    override fun emptyViewGenericTitle(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_generic_title",
        R.string.SEMANTICS_pointr_empty_view_generic_title
    )

    override fun emptyViewGenericBody(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_generic_body",
        R.string.SEMANTICS_pointr_empty_view_generic_body
    )

    override fun emptyViewGenericCallToAction(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_generic_call_to_action",
        R.string.SEMANTICS_pointr_empty_view_generic_call_to_action
    )

    override fun emptyViewConnectionFailedTitle(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_connection_failed_title",
        R.string.SEMANTICS_pointr_empty_view_connection_failed_title
    )

    override fun emptyViewConnectionFailedBody(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_connection_failed_body",
        R.string.SEMANTICS_pointr_empty_view_connection_failed_body
    )

    override fun emptyViewConnectionFailedCallToAction(): String = Settings.requireString(
        "SEMANTICS_pointr_empty_view_connection_failed_call_to_action",
        R.string.SEMANTICS_pointr_empty_view_connection_failed_call_to_action
    )

    override fun messageWhenNavigationIsLoading(): String = Settings.requireString(
        "SEMANTICS_pointr_loading_navigation",
        R.string.SEMANTICS_pointr_loading_navigation
    )

    override fun routeErrorMessage(): String =
        Settings.requireString(
            "SEMANTICS_pointr_route_error_message",
            R.string.SEMANTICS_pointr_route_error_message
        )

    override fun myAgendaQuickActionButtonTitle(): String =
        Settings.requireString(
            "SEMANTICS_pointr_quick_action_agenda_title",
            R.string.SEMANTICS_pointr_quick_action_agenda_title
        )

    override fun recommendationsQuickActionButtonTitle(): String =
        Settings.requireString(
            "SEMANTICS_pointr_quick_action_recommendations_title",
            R.string.SEMANTICS_pointr_quick_action_recommendations_title
        )

    override fun myAgendaVenueInfoTitle(): String =
        Settings.requireString(
            "SEMANTICS_pointr_venue_info_agenda_session_title",
            R.string.SEMANTICS_pointr_venue_info_agenda_session_title
        )

    override fun recommendationsVenueInfoTitle(): String =
        Settings.requireString(
            "SEMANTICS_pointr_venue_info_recommendations_session_title",
            R.string.SEMANTICS_pointr_venue_info_recommendations_session_title
        )

    override fun showMoreSessionsTitle(): String =
        Settings.requireString(
            "SEMANTICS_pointr_venue_info_show_more_sessions_title",
            R.string.SEMANTICS_pointr_venue_info_show_more_sessions_title
        )

    /**
     * This is the only boolean here that passes true as its default; every other flag in this
     * class passes false.
     */
    override fun showQuickActionButtonIcons(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_button_show_icons", true)

    /**
     * The zoom bounds pass 100f here and 0f for the minimum, so with defaults the range is 0 to
     * 100. No code here keeps the minimum below the maximum if Settings returns other values.
     */
    override fun quickActionMapPinMaximumZoomLevel(): Float =
        Settings.getFloat("CONFIG_pointr_quick_action_map_pin_max_zoom_level", 100f)

    override fun quickActionMapPinMinimumZoomLevel(): Float =
        Settings.getFloat("CONFIG_pointr_quick_action_map_pin_min_zoom_level", 0f)

    override fun quickActionMapPinAllowOverlap(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_map_pin_allow_overlap", false)

    /**
     * The agenda and recommendations quick actions both pass false as their default, so turning
     * either on takes a value stored under its own CONFIG key.
     */
    override fun quickActionMyAgendaEnabled(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_agenda_enabled", false)

    override fun quickActionRecommendationsEnabled(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_recommendations_enabled", false)

    override fun showQuickActionMapPinLabels(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_map_pin_show_labels", false)

    override fun quickActionMapPinTextOverlapsIcon(): Boolean =
        Settings.getBoolean("CONFIG_pointr_quick_action_map_pin_text_icon_overlap", false)

    /**
     * This text has its own key, separate from routeErrorMessage, so the route error for a
     * pathfinding mode can be worded differently from the general one.
     */
    override fun navigationWithModeErrorMessage(): String =
        Settings.requireString(
            "SEMANTICS_pointr_route_with_mode_error_message",
            R.string.SEMANTICS_pointr_route_with_mode_error_message
        )

    override fun emptyMyAgendaQuickActionItemsText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_quick_action_agenda_items_empty_message",
            R.string.SEMANTICS_pointr_quick_action_agenda_items_empty_message
        )

    override fun emptyRecommendationsQuickActionItemsText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_quick_action_recommendations_items_empty_message",
            R.string.SEMANTICS_pointr_quick_action_recommendations_items_empty_message
        )

    override fun loadingQuickActionsItemsText(): String =
        Settings.requireString(
            "SEMANTICS_pointr_quick_action_items_loading_message",
            R.string.SEMANTICS_pointr_quick_action_items_loading_message
        )

    /**
     * This returns the JSON as raw text through requireString, like the UI strings, even though
     * its key uses the CONFIG prefix. Parsing, and any failure from malformed JSON, happens in the
     * caller.
     */
    override fun quickActionsConfigJson(): String = Settings.requireString(
        "CONFIG_pointr_quick_actions_config_json",
        R.string.CONFIG_pointr_quick_actions_config_json
    )

    override fun quickActionsRecommendationsConfigJson(): String = Settings.requireString(
        "CONFIG_pointr_quick_actions_recommendations_config_json",
        R.string.CONFIG_pointr_quick_actions_recommendations_config_json
    )

    override fun quickActionsSessionGroupTitle(): String = Settings.requireString(
        "SEMANTICS_pointr_quick_action_sessions_group_title",
        R.string.SEMANTICS_pointr_quick_action_sessions_group_title
    )

    override fun buildingSelectorEnabled(): Boolean = Settings.getBoolean(
        "CONFIG_pointr_building_selector_enabled",
        false
    )

    /**
     * Unlike every other text getter here, this resource id comes from the azimov library's R
     * rather than this module's R, so the default follows that library's resources.
     */
    override fun closeAccessibilityButton(): String = Settings.requireString(
        "SEMANTICS_close_button_content_description",
        com.selbero.azimov.R.string.SEMANTICS_close_button_content_description
    )
}
