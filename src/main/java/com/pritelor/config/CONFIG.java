/*
 * Exposes each switch and number as a static getter that reads its CONFIG_ key from Settings on
 * every call, so nothing is cached here and a changed setting shows on the next call. Most getters
 * pass a fixed default; aboutSections and feedbackEnableAutoSync take the default from the caller,
 * and the @Nullable string getters pass null as the default. A few do more than read: two build
 * the key from their argument, two parse a list out of a string, and one turns a class name into a
 * Class.
 */
package com.pritelor.config;

import androidx.annotation.Nullable;

import com.selbero.azimov.Loader;
import com.selbero.azimov.Settings;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's feature switches and numbers: each is the setting CONFIG_&lt;name in snake case&gt;
 * (live from the event's settings, else the bundled resource), with the default written here.
 */
@SuppressWarnings("unused")
public final class CONFIG {

    /**
     * Private so the class stays a holder of static getters and is never instantiated.
     */
    private CONFIG() {
    }

    @Nullable
    public static String USERAGENT() {
        // Null unless the setting is present, since null is passed as the default.
        return Settings.getString("CONFIG_useragent", null);
    }

    public static boolean aboutDisplayAppSettings() {
        // Defaults to true, so this section is on unless a setting turns it off.
        return Settings.getBoolean("CONFIG_about_display_app_settings", true);
    }

    public static boolean aboutDisplayPoweredBy() {
        return Settings.getBoolean("CONFIG_about_display_powered_by", false);
    }

    public static boolean aboutDisplayRateThisApp() {
        return Settings.getBoolean("CONFIG_about_display_rate_this_app", false);
    }

    public static boolean aboutDisplaySendFeedback() {
        return Settings.getBoolean("CONFIG_about_display_send_feedback", false);
    }

    /**
     * The key is spelled tell_afriend, and the setting must use that exact spelling to be read.
     */
    public static boolean aboutDisplayTellAFriend() {
        return Settings.getBoolean("CONFIG_about_display_tell_afriend", false);
    }

    public static String aboutSections(String defaultValue) {
        // The caller chooses the fallback, which comes back unchanged when the setting is absent,
        // null included.
        return Settings.getString("CONFIG_about_sections", defaultValue);
    }

    public static boolean aboutSectionsShowLeftImage() {
        return Settings.getBoolean("CONFIG_about_sections_show_left_image", false);
    }

    public static boolean actionbarShowVenueListText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false);
    }

    public static boolean actionsEnableLeaderboard() {
        return Settings.getBoolean("CONFIG_actions_enable_leaderboard", false);
    }

    public static boolean actionsEnableRules() {
        return Settings.getBoolean("CONFIG_actions_enable_rules", false);
    }

    public static boolean actionsEnabled() {
        return Settings.getBoolean("CONFIG_actions_enabled", false);
    }

    public static boolean actionsForceLeaderboardEnabled() {
        return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", false);
    }

    public static boolean actionsHeaderShowRank() {
        // Defaults to true, as does the score switch below, so both are on unless a setting turns
        // them off.
        return Settings.getBoolean("CONFIG_actions_header_show_rank", true);
    }

    public static boolean actionsHeaderShowScore() {
        return Settings.getBoolean("CONFIG_actions_header_show_score", true);
    }

    public static boolean actionsShowScanButtonInBottomBar() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", false);
    }

    public static boolean actionsShowScanButtonOnMain() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", false);
    }

    public static boolean addFavoriteToFeedback() {
        return Settings.getBoolean("CONFIG_add_favorite_to_feedback", false);
    }

    public static boolean allowInvalidAttendees() {
        return Settings.getBoolean("CONFIG_allow_invalid_attendees", false);
    }

    public static boolean apiAppendLang() {
        // On by default, unlike most switches here.
        return Settings.getBoolean("CONFIG_api_append_lang", true);
    }

    public static boolean attendeeCategoryMandatory() {
        return Settings.getBoolean("CONFIG_attendee_category_mandatory", false);
    }

    public static boolean attendeeJsonDataExtensions() {
        return Settings.getBoolean("CONFIG_attendee_json_data_extensions", false);
    }

    public static boolean attendeeMultiExternalAccount() {
        return Settings.getBoolean("CONFIG_attendee_multi_external_account", false);
    }

    public static boolean attendeeMultiProfile() {
        return Settings.getBoolean("CONFIG_attendee_multi_profile", false);
    }

    public static boolean attendeesEnableProfileEditing() {
        return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", false);
    }

    public static long auxAttendeesLifetime() {
        // Read as a long, with 0 when unset.
        return Settings.getLong("CONFIG_aux_attendees_lifetime", 0L);
    }

    @Nullable
    public static String beaconAndroidDeniedOsVersions() {
        // Returned as raw text with no parsing here; null when unset.
        return Settings.getString("CONFIG_beacon_android_denied_os_versions", null);
    }

    @Nullable
    public static String beaconAndroidDevices() {
        return Settings.getString("CONFIG_beacon_android_devices", null);
    }

    public static boolean categoryColorInScheduleAllowLeftJoin() {
        return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", true);
    }

    public static boolean categoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_category_list_hide_all_cell", false);
    }

    @Nullable
    public static String defaultTimezone() {
        // Returned as text without any check that it names a real time zone; null when unset.
        return Settings.getString("CONFIG_default_timezone", null);
    }

    public static int descriptionShowMoreMaxLines() {
        // Read as an int, with 4 when unset.
        return Settings.getInt("CONFIG_description_show_more_max_lines", 4);
    }

    public static boolean detailsEnableBlurredBg() {
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    public static boolean detailsTransparentActionBarEnabled() {
        return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", false);
    }

    public static boolean documentShowNoDoc() {
        return Settings.getBoolean("CONFIG_document_show_no_doc", false);
    }

    @Nullable
    public static String downloadAppUrl() {
        return Settings.getString("CONFIG_download_app_url", null);
    }

    public static boolean enableCategoryColorInSchedule() {
        return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", false);
    }

    public static boolean enableCategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_category_list_headers", false);
    }

    public static boolean enableEventLeftImageInSchedule() {
        return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", false);
    }

    /** Per favourite type: CONFIG_enable_favorite_separator_for_&lt;type&gt;. */
    public static boolean enableFavoriteSeparatorForType(String type) {
        // The key is built by appending the argument to
        // CONFIG_enable_favorite_separator_for_type_, so type event reads
        // CONFIG_enable_favorite_separator_for_type_event; Java string concatenation turns a null
        // type into the text null.
        return Settings.getBoolean("CONFIG_enable_favorite_separator_for_type_" + type, false);
    }

    public static boolean enableHybridTimeZoneSetting() {
        return Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false);
    }

    public static boolean enableQuickPlayScheduleListPlay() {
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false);
    }

    public static boolean enableSearchOnMaps() {
        return Settings.getBoolean("CONFIG_enable_search_on_maps", false);
    }

    public static boolean enableSubcategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false);
    }

    /** Per table: CONFIG_enable_table_top_filter_&lt;table&gt;. */
    public static boolean enableTableTopFilter(String table) {
        // Same pattern with the table name appended: table speakers reads
        // CONFIG_enable_table_top_filter_speakers, so each table is switched on separately.
        return Settings.getBoolean("CONFIG_enable_table_top_filter_" + table, false);
    }

    public static boolean enableTablet() {
        return Settings.getBoolean("CONFIG_enable_tablet", true);
    }

    /** A comma-separated list of event serials. */
    public static List<Long> eventFeedbackInjectedFavorites() {
        // A fresh list on each call, so callers may change it without touching the setting.
        List<Long> serials = new ArrayList<>();
        String value = Settings.getString("CONFIG_event_feedback_injected_favorites", "");
        // Splits on commas and trims each part, so 12, 7 ,x,12 gives [12, 7, 12]: parts that do
        // not parse are dropped, while duplicates and order are kept.
        for (String part : value.split(",")) {
            try {
                // parseLong accepts a leading sign, so -3 is kept; a part beyond the long range
                // throws NumberFormatException and is skipped like any other bad part.
                serials.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                // skip what is not a serial
            }
        }
        return serials;
    }

    public static boolean favoriteSyncOnClick() {
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    public static String favoritesEventsDayHeader() {
        // The default is a date pattern: full weekday name, full month name and unpadded day of
        // month.
        return Settings.getString("CONFIG_favorites_events_day_header", "EEEE, MMMM d");
    }

    public static boolean favoritesIndexShowAutoHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", false);
    }

    public static boolean favoritesShowChildEvents() {
        return Settings.getBoolean("CONFIG_favorites_show_child_events", false);
    }

    public static boolean feedbackEnableAutoSync(boolean defaultValue) {
        // The caller's default applies when the setting is absent.
        return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    public static boolean forceDetailEventView() {
        return Settings.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static JSONArray gameCodeInputMethods() {
        try {
            // Text that is not a valid JSON array throws JSONException, which is turned into an
            // empty array, so a bad setting behaves like no input methods.
            return new JSONArray(Settings.getString("CONFIG_game_code_input_methods", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static boolean gameSaveActionsBeforeLogin() {
        return Settings.getBoolean("CONFIG_game_save_actions_before_login", false);
    }

    public static boolean ignoreMuteButton() {
        return Settings.getBoolean("CONFIG_ignore_mute_button", false);
    }

    public static int indexCategoriesLevels() {
        // Read as an int, with 1 level when unset.
        return Settings.getInt("CONFIG_index_categories_levels", 1);
    }

    public static boolean indexCategoryCountChildrenDistinct() {
        return Settings.getBoolean("CONFIG_index_category_count_children_distinct", false);
    }

    public static boolean indexCategoryShowAllInParent() {
        return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", false);
    }

    public static boolean indexShowEventCount() {
        return Settings.getBoolean("CONFIG_index_show_event_count", false);
    }

    public static int indoorFootfallTrackSyncDelay() {
        return Settings.getInt("CONFIG_indoor_footfall_track_sync_delay", 60);
    }

    @Nullable
    public static String indoorFootfallTrackUrl() {
        // Null when unset; the text is returned without checking that it is a well-formed URL.
        return Settings.getString("CONFIG_indoor_footfall_track_url", null);
    }

    public static boolean indoorFootfallTrackingEnabled() {
        return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false);
    }

    public static boolean introEnableBottomBarNegativeButton() {
        return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false);
    }

    public static boolean introEnableSkipAll() {
        return Settings.getBoolean("CONFIG_intro_enable_skip_all", true);
    }

    public static boolean isExternalSyncEnabled() {
        return Settings.getBoolean("CONFIG_is_external_sync_enabled", false);
    }

    /** The launcher activity class, Loader unless a class is named in CONFIG_loader_classname. */
    public static Class<?> loaderClassname() {
        // With no class name set, the if is skipped and Loader is returned without any reflection.
        String name = Settings.getString("CONFIG_loader_classname", null);
        if (name != null) {
            try {
                // Class.forName loads and initialises the named class and needs its fully
                // qualified name; a name it cannot find drops to the Loader return below.
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // the named class is not in this build: the standard loader
            }
        }
        // Reached both when no name is set and when the named class is missing from the app.
        return Loader.class;
    }

    public static boolean lockDeviceOrientation() {
        return Settings.getBoolean("CONFIG_lock_device_orientation", false);
    }

    public static boolean mapEnableBoundingBox() {
        return Settings.getBoolean("CONFIG_map_enable_bounding_box", false);
    }

    public static boolean mapForceVenueList() {
        return Settings.getBoolean("CONFIG_map_force_venue_list", false);
    }

    public static boolean mapHideSingleRegionTopbar() {
        return Settings.getBoolean("CONFIG_map_hide_single_region_topbar", false);
    }

    public static boolean openInBrowserMenuOption() {
        return Settings.getBoolean("CONFIG_open_in_browser_menu_option", false);
    }

    public static boolean psnCommentsAllowInvalid() {
        return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", false);
    }

    public static boolean psnShowAnonymousMessages() {
        return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", false);
    }

    public static boolean randomizeAdBannerStartingPosition() {
        return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", false);
    }

    public static boolean scheduleCategoryFilterAnd() {
        return Settings.getBoolean("CONFIG_schedule_category_filter_and", false);
    }

    public static boolean searchLegacyEnabled() {
        return Settings.getBoolean("CONFIG_search_legacy_enabled", true);
    }

    public static String searchResultsLimit() {
        // Returned as text, not a number, so a caller that needs a count has to parse it.
        return Settings.getString("CONFIG_search_results_limit", "50");
    }

    public static boolean settingsShowAnalyticsOptin() {
        return Settings.getBoolean("CONFIG_settings_show_analytics_optin", false);
    }

    public static boolean settingsShowAnalyticsTrackUserId() {
        return Settings.getBoolean("CONFIG_settings_show_analytics_track_user_id", false);
    }

    public static boolean settingsShowAttendeeOptin() {
        return Settings.getBoolean("CONFIG_settings_show_attendee_optin", false);
    }

    public static boolean settingsShowDirectMessageOptin() {
        return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", false);
    }

    public static boolean settingsShowEmailOptin() {
        return Settings.getBoolean("CONFIG_settings_show_email_optin", false);
    }

    public static boolean settingsShowIbeacon() {
        return Settings.getBoolean("CONFIG_settings_show_ibeacon", false);
    }

    public static boolean settingsShowLogout() {
        // Defaults to true, so the logout entry shows unless a setting hides it.
        return Settings.getBoolean("CONFIG_settings_show_logout", true);
    }

    public static boolean settingsShowPushLocation() {
        return Settings.getBoolean("CONFIG_settings_show_push_location", false);
    }

    public static boolean settingsShowPushNotifOptin() {
        return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", true);
    }

    public static boolean shareMyPin() {
        return Settings.getBoolean("CONFIG_share_my_pin", false);
    }

    public static boolean shouldCheckRoot() {
        // On unless a setting turns it off.
        return Settings.getBoolean("CONFIG_should_check_root", true);
    }

    public static boolean shouldForceRationalePermissionView() {
        return Settings.getBoolean("CONFIG_should_force_rationale_permission_view", false);
    }

    public static boolean showAttendeeRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true);
    }

    public static boolean showCategoryRowAllThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", false);
    }

    public static boolean showCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_thumbnail", true);
    }

    public static boolean showEventRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_event_row_thumbnail", true);
    }

    public static boolean showIndexRowSubtitle2() {
        return Settings.getBoolean("CONFIG_show_index_row_subtitle2", false);
    }

    public static boolean showMapVenueList() {
        return Settings.getBoolean("CONFIG_show_map_venue_list", false);
    }

    public static boolean showTermsAndConditionsEnabled() {
        return Settings.getBoolean("CONFIG_show_terms_and_conditions_enabled", true);
    }

    public static boolean showVenueRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true);
    }

    public static boolean subCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", false);
    }

    public static int syncDelaySeconds() {
        // 300 seconds, that is five minutes, when unset.
        return Settings.getInt("CONFIG_sync_delay_seconds", 300);
    }

    public static int syncExpeditedDelaySeconds() {
        // Five seconds when unset, far shorter than the regular 300-second sync delay above.
        return Settings.getInt("CONFIG_sync_expedited_delay_seconds", 5);
    }

    public static int venueEventsQueryLimit() {
        // Read as an int, with 100 when unset.
        return Settings.getInt("CONFIG_venue_events_query_limit", 100);
    }

    public static boolean venueFallthroughToEventType() {
        return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", false);
    }

    public static boolean venueFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    public static boolean webviewEnableViewport() {
        // Defaults to true, like the PDF switch below.
        return Settings.getBoolean("CONFIG_webview_enable_viewport", true);
    }

    public static boolean webviewForceOfflineCaching() {
        return Settings.getBoolean("CONFIG_webview_force_offline_caching", false);
    }

    public static boolean webviewOpenPdfInGoogledrive() {
        return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", true);
    }

    public static long whatsonBannerAnimationSec() {
        // Read as a long with 1 when unset, while the banner duration below is an int with 5, so
        // callers handle the two types separately.
        return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1L);
    }

    public static int whatsonBannerDurationSec() {
        return Settings.getInt("CONFIG_whatson_banner_duration_sec", 5);
    }
}
