/*
 * Static lookups for the app's user-facing wording, one method per text. Each plain getter hands
 * Settings.requireString a SEMANTICS_ key and the generated R.string id of the same name, so the
 * fallback is an app string resource rather than a literal. The eight detailTableAction methods
 * add a per-type layer: they first try the key with the caller's type appended through
 * Settings.getString, and use the plain getters' pattern only when that yields null. Nothing is
 * cached, so every call reads the current setting.
 */
package com.pritelor.config;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * The app's wording: each text is the setting SEMANTICS_&lt;name in snake case&gt; (live from the
 * event's settings), else the bundled string resource of the same name.
 */
@SuppressWarnings("unused")
public final class SEMANTICS {

    /**
     * Private and empty: the class is only a namespace of static methods and is never
     * instantiated, and being final it can't be subclassed either.
     */
    private SEMANTICS() {
    }

    public static String actionLinkDisabledMessage() {
        // The key and the R.string id share one spelling; changing the key alone means events that
        // set the old key no longer reach this text, while a missing R.string entry stops the
        // build.
        return Settings.requireString("SEMANTICS_action_link_disabled_message", R.string.SEMANTICS_action_link_disabled_message);
    }

    public static String actionLinkDisabledTitle() {
        // Title and message of the disabled-link notice are separate keys, so an event can
        // override one and keep the bundled text for the other.
        return Settings.requireString("SEMANTICS_action_link_disabled_title", R.string.SEMANTICS_action_link_disabled_title);
    }

    public static String actionNoPermissionMessage() {
        // The text is read at call time; a caller that stores the returned string keeps the old
        // wording after the event's settings change.
        return Settings.requireString("SEMANTICS_action_no_permission_message", R.string.SEMANTICS_action_no_permission_message);
    }

    public static String actionbarVenueListText() {
        // Example of the key rule: actionbarVenueListText becomes
        // SEMANTICS_actionbar_venue_list_text, with actionbar kept as one word because the method
        // name has no capital inside it.
        return Settings.requireString("SEMANTICS_actionbar_venue_list_text", R.string.SEMANTICS_actionbar_venue_list_text);
    }

    public static String actionsGameHeaderScoreHeading() {
        // The key keeps the plural actions, SEMANTICS_actions_game_header_score_heading; a setting
        // named with action_ in the singular would not be found.
        return Settings.requireString("SEMANTICS_actions_game_header_score_heading", R.string.SEMANTICS_actions_game_header_score_heading);
    }

    public static String attendeeCategorySelectionMessage() {
        return Settings.requireString("SEMANTICS_attendee_category_selection_message", R.string.SEMANTICS_attendee_category_selection_message);
    }

    public static String buttonIntroNext() {
        // buttonIntroNext and introButtonNext below read different keys
        // (SEMANTICS_button_intro_next and SEMANTICS_intro_button_next) and different resources,
        // so setting one leaves the other unchanged.
        return Settings.requireString("SEMANTICS_button_intro_next", R.string.SEMANTICS_button_intro_next);
    }

    public static String categoryAllCellText() {
        // Plain lookup with no type parameter, unlike the detailTableAction methods further down,
        // so every caller gets the same text.
        return Settings.requireString("SEMANTICS_category_all_cell_text", R.string.SEMANTICS_category_all_cell_text);
    }

    public static String detailEventHeaderCategories() {
        return Settings.requireString("SEMANTICS_detail_event_header_categories", R.string.SEMANTICS_detail_event_header_categories);
    }

    /** The type's own text (SEMANTICS_detail_table_action_call_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionCall(String type) {
        // A null type skips the lookup instead of being concatenated, which in Java would build
        // the key SEMANTICS_detail_table_action_call_null. Example: type exhibitor asks for
        // SEMANTICS_detail_table_action_call_exhibitor, with null as default so an unset key is
        // told apart from a set one.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_call_" + type, null);
        // Only null falls through: any value the per-type lookup returns, even an empty one, is
        // shown as is; otherwise the general key and R.string id behave like the plain getters.
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_call", R.string.SEMANTICS_detail_table_action_call);
    }

    /** The type's own text (SEMANTICS_detail_table_action_exchange_email_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionExchangeEmail(String type) {
        // Same two steps as detailTableActionCall: with type speaker the key tried first is
        // SEMANTICS_detail_table_action_exchange_email_speaker; the type is appended verbatim
        // after the prefix's trailing underscore, with no case change.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_exchange_email_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_exchange_email", R.string.SEMANTICS_detail_table_action_exchange_email);
    }

    /** The type's own text (SEMANTICS_detail_table_action_google_play_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionGooglePlay(String type) {
        // The per-type setting is read through getString with a null default, not requireString,
        // so it never falls back to a resource itself; the resource is reached only through the
        // general key on the next line.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_google_play_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_google_play", R.string.SEMANTICS_detail_table_action_google_play);
    }

    /** The type's own text (SEMANTICS_detail_table_action_view_facebook_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionViewFacebook(String type) {
        // The type string becomes part of the key exactly as passed, so types differing only in
        // case (Speaker versus speaker) look up different settings.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_view_facebook_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_view_facebook", R.string.SEMANTICS_detail_table_action_view_facebook);
    }

    /** The type's own text (SEMANTICS_detail_table_action_view_linkedin_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionViewLinkedin(String type) {
        // An event can override the LinkedIn text for one type only; other types, and callers
        // passing null, still get the general text or its bundled resource.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_view_linkedin_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_view_linkedin", R.string.SEMANTICS_detail_table_action_view_linkedin);
    }

    /** The type's own text (SEMANTICS_detail_table_action_view_twitter_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionViewTwitter(String type) {
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_view_twitter_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_view_twitter", R.string.SEMANTICS_detail_table_action_view_twitter);
    }

    /** The type's own text (SEMANTICS_detail_table_action_visit_website_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionVisitWebsite(String type) {
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_visit_website_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_visit_website", R.string.SEMANTICS_detail_table_action_visit_website);
    }

    /** The type's own text (SEMANTICS_detail_table_action_watch_video_&lt;type&gt;) when set, else the general one. */
    public static String detailTableActionWatchVideo(String type) {
        // Last of the eight typed lookups, all of the same shape, so a new per-type action follows
        // the same two lines with its own prefix and R.string id.
        String text = type == null ? null : Settings.getString("SEMANTICS_detail_table_action_watch_video_" + type, null);
        return text != null ? text : Settings.requireString("SEMANTICS_detail_table_action_watch_video", R.string.SEMANTICS_detail_table_action_watch_video);
    }

    public static String editButton() {
        return Settings.requireString("SEMANTICS_edit_button", R.string.SEMANTICS_edit_button);
    }

    public static String favoritesLoginSubtitle() {
        return Settings.requireString("SEMANTICS_favorites_login_subtitle", R.string.SEMANTICS_favorites_login_subtitle);
    }

    public static String favoritesLoginTitle() {
        return Settings.requireString("SEMANTICS_favorites_login_title", R.string.SEMANTICS_favorites_login_title);
    }

    public static String favoritesTbaSection() {
        // Maps to SEMANTICS_favorites_tba_section; tba is one lowercase word in the key because
        // the method name writes it as one capitalised word.
        return Settings.requireString("SEMANTICS_favorites_tba_section", R.string.SEMANTICS_favorites_tba_section);
    }

    public static String genericErrorText() {
        return Settings.requireString("SEMANTICS_generic_error_text", R.string.SEMANTICS_generic_error_text);
    }

    public static String getNoNotesEmptySubtitle() {
        // The get prefix belongs to the name here and stays in the key,
        // SEMANTICS_get_no_notes_empty_subtitle, unlike the other getters whose names have no get.
        return Settings.requireString("SEMANTICS_get_no_notes_empty_subtitle", R.string.SEMANTICS_get_no_notes_empty_subtitle);
    }

    public static String getNoNotesEmptyTitle() {
        return Settings.requireString("SEMANTICS_get_no_notes_empty_title", R.string.SEMANTICS_get_no_notes_empty_title);
    }

    public static String internetConnectionRequiredText() {
        return Settings.requireString("SEMANTICS_internet_connection_required_text", R.string.SEMANTICS_internet_connection_required_text);
    }

    public static String introButtonNext() {
        return Settings.requireString("SEMANTICS_intro_button_next", R.string.SEMANTICS_intro_button_next);
    }

    public static String invalidEventText() {
        return Settings.requireString("SEMANTICS_invalid_event_text", R.string.SEMANTICS_invalid_event_text);
    }

    public static String loginDialogFailureDialogMessage() {
        // loginDialogFailureDialogMessage and loginErrorGenericMessage are separate keys; setting
        // one for an event does not change the other's text.
        return Settings.requireString("SEMANTICS_login_dialog_failure_dialog_message", R.string.SEMANTICS_login_dialog_failure_dialog_message);
    }

    public static String loginErrorGenericMessage() {
        return Settings.requireString("SEMANTICS_login_error_generic_message", R.string.SEMANTICS_login_error_generic_message);
    }

    public static String mapDownloadText() {
        // mapDownloadText and mapInstallText read the sibling keys SEMANTICS_map_download_text and
        // SEMANTICS_map_install_text, each falling back to its own resource.
        return Settings.requireString("SEMANTICS_map_download_text", R.string.SEMANTICS_map_download_text);
    }

    public static String mapInstallText() {
        return Settings.requireString("SEMANTICS_map_install_text", R.string.SEMANTICS_map_install_text);
    }

    public static String mapRegionSelectButtonTitle() {
        return Settings.requireString("SEMANTICS_map_region_select_button_title", R.string.SEMANTICS_map_region_select_button_title);
    }

    public static String optedOutAttendeeName() {
        return Settings.requireString("SEMANTICS_opted_out_attendee_name", R.string.SEMANTICS_opted_out_attendee_name);
    }

    public static String pidPickerPastEventDialogText() {
        // The four pidPicker texts come as title and text pairs for the past and upcoming cases;
        // each is a separate key, so an event may override any subset of them.
        return Settings.requireString("SEMANTICS_pid_picker_past_event_dialog_text", R.string.SEMANTICS_pid_picker_past_event_dialog_text);
    }

    public static String pidPickerPastEventDialogTitle() {
        return Settings.requireString("SEMANTICS_pid_picker_past_event_dialog_title", R.string.SEMANTICS_pid_picker_past_event_dialog_title);
    }

    public static String pidPickerUpcomingEventDialogText() {
        return Settings.requireString("SEMANTICS_pid_picker_upcoming_event_dialog_text", R.string.SEMANTICS_pid_picker_upcoming_event_dialog_text);
    }

    public static String pidPickerUpcomingEventDialogTitle() {
        return Settings.requireString("SEMANTICS_pid_picker_upcoming_event_dialog_title", R.string.SEMANTICS_pid_picker_upcoming_event_dialog_title);
    }

    public static String rootedButtonClose() {
        // The three rooted texts (close button, message, title) are separate keys with separate
        // resources.
        return Settings.requireString("SEMANTICS_rooted_button_close", R.string.SEMANTICS_rooted_button_close);
    }

    public static String rootedMessage() {
        return Settings.requireString("SEMANTICS_rooted_message", R.string.SEMANTICS_rooted_message);
    }

    public static String rootedTitle() {
        return Settings.requireString("SEMANTICS_rooted_title", R.string.SEMANTICS_rooted_title);
    }

    public static String searchEventHeaderM() {
        // searchEventHeaderM and searchIndexHeaderM keep their trailing M as _m, so the settings
        // must be named SEMANTICS_search_event_header_m and SEMANTICS_search_index_header_m.
        return Settings.requireString("SEMANTICS_search_event_header_m", R.string.SEMANTICS_search_event_header_m);
    }

    public static String searchIndexHeaderM() {
        return Settings.requireString("SEMANTICS_search_index_header_m", R.string.SEMANTICS_search_index_header_m);
    }

    public static String sectionAddTagButton() {
        // sectionAddTagButton, sectionAddTagDescription and sectionEditTags are three independent
        // lookups, with the plural tags only in the last key.
        return Settings.requireString("SEMANTICS_section_add_tag_button", R.string.SEMANTICS_section_add_tag_button);
    }

    public static String sectionAddTagDescription() {
        return Settings.requireString("SEMANTICS_section_add_tag_description", R.string.SEMANTICS_section_add_tag_description);
    }

    public static String sectionEditTags() {
        return Settings.requireString("SEMANTICS_section_edit_tags", R.string.SEMANTICS_section_edit_tags);
    }

    public static String sendDirectMessageTitle() {
        return Settings.requireString("SEMANTICS_send_direct_message_title", R.string.SEMANTICS_send_direct_message_title);
    }

    public static String settingsAnalyticsOptinTitle() {
        // Here optin is one word, while the next key spells opt_in in
        // user_tracking_opt_in_subtitle; each key must be set with its own spelling.
        return Settings.requireString("SEMANTICS_settings_analytics_optin_title", R.string.SEMANTICS_settings_analytics_optin_title);
    }

    public static String settingsAnalyticsUserTrackingOptInSubtitle() {
        return Settings.requireString("SEMANTICS_settings_analytics_user_tracking_opt_in_subtitle", R.string.SEMANTICS_settings_analytics_user_tracking_opt_in_subtitle);
    }

    public static String settingsAttendeeOptin() {
        // Attendee opt-in, its subtitle and opt-out are three keys; the section title and subtitle
        // further down are two more, each falling back to its own resource.
        return Settings.requireString("SEMANTICS_settings_attendee_optin", R.string.SEMANTICS_settings_attendee_optin);
    }

    public static String settingsAttendeeOptinSubtitle() {
        return Settings.requireString("SEMANTICS_settings_attendee_optin_subtitle", R.string.SEMANTICS_settings_attendee_optin_subtitle);
    }

    public static String settingsAttendeeOptout() {
        return Settings.requireString("SEMANTICS_settings_attendee_optout", R.string.SEMANTICS_settings_attendee_optout);
    }

    public static String settingsAttendeeSectionSubtitle() {
        return Settings.requireString("SEMANTICS_settings_attendee_section_subtitle", R.string.SEMANTICS_settings_attendee_section_subtitle);
    }

    public static String settingsAttendeeSectionTitle() {
        return Settings.requireString("SEMANTICS_settings_attendee_section_title", R.string.SEMANTICS_settings_attendee_section_title);
    }

    public static String settingsBeacons() {
        return Settings.requireString("SEMANTICS_settings_beacons", R.string.SEMANTICS_settings_beacons);
    }

    public static String settingsBeaconsSubtitle() {
        return Settings.requireString("SEMANTICS_settings_beacons_subtitle", R.string.SEMANTICS_settings_beacons_subtitle);
    }

    public static String settingsDirectMessageOptin() {
        // The direct-message and e-mail groups below follow the same optin, optin_subtitle, optout
        // pattern as the attendee group.
        return Settings.requireString("SEMANTICS_settings_direct_message_optin", R.string.SEMANTICS_settings_direct_message_optin);
    }

    public static String settingsDirectMessageOptinSubtitle() {
        return Settings.requireString("SEMANTICS_settings_direct_message_optin_subtitle", R.string.SEMANTICS_settings_direct_message_optin_subtitle);
    }

    public static String settingsDirectMessageOptout() {
        return Settings.requireString("SEMANTICS_settings_direct_message_optout", R.string.SEMANTICS_settings_direct_message_optout);
    }

    public static String settingsEmailOptin() {
        return Settings.requireString("SEMANTICS_settings_email_optin", R.string.SEMANTICS_settings_email_optin);
    }

    public static String settingsEmailOptinSubtitle() {
        return Settings.requireString("SEMANTICS_settings_email_optin_subtitle", R.string.SEMANTICS_settings_email_optin_subtitle);
    }

    public static String settingsEmailOptout() {
        return Settings.requireString("SEMANTICS_settings_email_optout", R.string.SEMANTICS_settings_email_optout);
    }

    public static String settingsHybridAtHomeText() {
        // settingsHybridAtHomeText, settingsHybridInPersonText and settingsHybridSectionTitle read
        // three independent keys under SEMANTICS_settings_hybrid_.
        return Settings.requireString("SEMANTICS_settings_hybrid_at_home_text", R.string.SEMANTICS_settings_hybrid_at_home_text);
    }

    public static String settingsHybridInPersonText() {
        return Settings.requireString("SEMANTICS_settings_hybrid_in_person_text", R.string.SEMANTICS_settings_hybrid_in_person_text);
    }

    public static String settingsHybridSectionTitle() {
        return Settings.requireString("SEMANTICS_settings_hybrid_section_title", R.string.SEMANTICS_settings_hybrid_section_title);
    }

    public static String settingsManagePushNotificationsButtonText() {
        // The button_text and text variants are separate keys, so overriding the button label
        // leaves SEMANTICS_settings_manage_push_notifications_text at its own value.
        return Settings.requireString("SEMANTICS_settings_manage_push_notifications_button_text", R.string.SEMANTICS_settings_manage_push_notifications_button_text);
    }

    public static String settingsManagePushNotificationsText() {
        return Settings.requireString("SEMANTICS_settings_manage_push_notifications_text", R.string.SEMANTICS_settings_manage_push_notifications_text);
    }

    public static String settingsNotificationSectionSubtitle() {
        return Settings.requireString("SEMANTICS_settings_notification_section_subtitle", R.string.SEMANTICS_settings_notification_section_subtitle);
    }

    public static String settingsNotificationSectionTitle() {
        return Settings.requireString("SEMANTICS_settings_notification_section_title", R.string.SEMANTICS_settings_notification_section_title);
    }

    public static String settingsPrivacySectionTitle() {
        return Settings.requireString("SEMANTICS_settings_privacy_section_title", R.string.SEMANTICS_settings_privacy_section_title);
    }

    public static String settingsPushLocation() {
        return Settings.requireString("SEMANTICS_settings_push_location", R.string.SEMANTICS_settings_push_location);
    }

    public static String settingsPushLocationSubtitle() {
        return Settings.requireString("SEMANTICS_settings_push_location_subtitle", R.string.SEMANTICS_settings_push_location_subtitle);
    }

    public static String settingsPushOptin() {
        return Settings.requireString("SEMANTICS_settings_push_optin", R.string.SEMANTICS_settings_push_optin);
    }

    public static String settingsPushOptinSubtitle() {
        return Settings.requireString("SEMANTICS_settings_push_optin_subtitle", R.string.SEMANTICS_settings_push_optin_subtitle);
    }

    public static String termsAndConditionsText() {
        // One text from one key, distinct from the contact-me terms texts, which have their own
        // SEMANTICS_contactme_ keys.
        return Settings.requireString("SEMANTICS_terms_and_conditions_text", R.string.SEMANTICS_terms_and_conditions_text);
    }

    public static String venueNameFallback() {
        // Every getter here keeps the one-to-one rule, so adding a text means adding a SEMANTICS_
        // key here and an R.string entry of the same name.
        return Settings.requireString("SEMANTICS_venue_name_fallback", R.string.SEMANTICS_venue_name_fallback);
    }
}
