/*
 * Supplies every media stream UI string by asking Settings for a value under a string key, passing
 * with it the bundled string resource of the same name. The class keeps no state and no copies:
 * each method calls Settings on every invocation. Every method uses requireString and returns a
 * non-null String, except mediaDetailsScreenTitle, which uses getString and may return null.
 * Adding a string takes three matching pieces: a method in the interface, a key here, and a
 * resource whose name equals that key.
 */
package com.pritelor.mediastream.feature.semantics

import com.pritelor.mediastream.R
import com.selbero.azimov.Settings

/**
 * Default implementation of [MediaStreamSemantics] which uses the
 * configured Settings to provide copy.
 */
class DefaultMediaStreamSemantics : MediaStreamSemantics {
    /**
     * Each key string is spelled exactly like its resource name, so the two stay a recognisable
     * pair. Renaming one without the other leaves them pointing at differently named entries.
     */
    override fun actionLabel(): String = Settings.requireString(
        "SEMANTICS_media_stream_action_text",
        R.string.SEMANTICS_media_stream_action_text
    )
    /**
     * The key and resource use the singular "detail_section" where the method names say
     * detailsSectionTitle. The same short form appears in all four section-title entries, the
     * unavailable one and the three session phases before, during and after.
     */
    override fun detailsSectionTitleUnavailable(): String = Settings.requireString(
        "SEMANTICS_media_stream_detail_section_unavailable_text",
        R.string.SEMANTICS_media_stream_detail_section_unavailable_text
    )
    override fun detailsSectionTitleBeforeSession(): String = Settings.requireString(
        "SEMANTICS_media_stream_detail_section_before_session_text",
        R.string.SEMANTICS_media_stream_detail_section_before_session_text
    )
    override fun detailsSectionTitleDuringSession(): String = Settings.requireString(
        "SEMANTICS_media_stream_detail_section_during_session_text",
        R.string.SEMANTICS_media_stream_detail_section_during_session_text
    )
    override fun detailsSectionTitleAfterSession(): String = Settings.requireString(
        "SEMANTICS_media_stream_detail_section_after_session_text",
        R.string.SEMANTICS_media_stream_detail_section_after_session_text
    )
    override fun playerStatusPlayingText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_playing_text",
        R.string.SEMANTICS_media_stream_player_status_playing_text
    )
    override fun playerStatusPausedText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_paused_text",
        R.string.SEMANTICS_media_stream_player_status_paused_text
    )
    override fun playerStatusLoadingText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_loading_text",
        R.string.SEMANTICS_media_stream_player_status_loading_text
    )
    override fun playerStatusErrorText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_error_text",
        R.string.SEMANTICS_media_stream_player_status_error_text
    )
    /**
     * The key and resource name keep the "error" segment here.
     */
    override fun playerStatusErrorHeadphonesText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_error_headphones_text",
        R.string.SEMANTICS_media_stream_player_status_error_headphones_text
    )
    /**
     * The key and resource name drop the "error" segment that the method name carries, unlike the
     * plain headphones entry above. A search by the method's wording will not find them.
     */
    override fun playerStatusErrorWirelessHeadphonesText(): String = Settings.requireString(
        "SEMANTICS_media_stream_player_status_wireless_headphones_text",
        R.string.SEMANTICS_media_stream_player_status_wireless_headphones_text
    )
    override fun listEmptyText(): String = Settings.requireString(
        "SEMANTICS_media_stream_list_empty_text",
        R.string.SEMANTICS_media_stream_list_empty_text
    )
    override fun listUnavailableText(): String = Settings.requireString(
        "SEMANTICS_media_stream_list_unavailable_text",
        R.string.SEMANTICS_media_stream_list_unavailable_text
    )
    override fun listErrorText(): String = Settings.requireString(
        "SEMANTICS_media_stream_list_error_text",
        R.string.SEMANTICS_media_stream_list_error_text
    )
    override fun changeVenueText(): String = Settings.requireString(
        "SEMANTICS_media_stream_change_venue_text",
        R.string.SEMANTICS_media_stream_change_venue_text
    )
    override fun refreshButtonText(): String = Settings.requireString(
        "SEMANTICS_media_stream_refresh_button_text",
        R.string.SEMANTICS_media_stream_refresh_button_text
    )
    override fun venuesScreenTitle(): String = Settings.requireString(
        "SEMANTICS_media_stream_venues_screen_title",
        R.string.SEMANTICS_media_stream_venues_screen_title
    )
    /**
     * The key and resource use "items_screen_title", without the "media" prefix the method name
     * has.
     */
    override fun mediaItemsScreenTitle(): String = Settings.requireString(
        "SEMANTICS_media_stream_items_screen_title",
        R.string.SEMANTICS_media_stream_items_screen_title
    )
    /**
     * The key adds a "service" segment and uses the singular "notification". The "rational"
     * spelling is shared by method, key and resource, so a rename has to touch all three.
     */
    override fun notificationsPermissionRational(): String = Settings.requireString(
        "SEMANTICS_media_stream_service_notification_permission_rational",
        R.string.SEMANTICS_media_stream_service_notification_permission_rational
    )

    /**
     * This is the only entry read through getString rather than requireString. That matches the
     * nullable return type the interface declares for it, so callers must handle a null title.
     */
    override fun mediaDetailsScreenTitle(): String? {
        return Settings.getString(
            "SEMANTICS_media_stream_details_screen_title",
            R.string.SEMANTICS_media_stream_details_screen_title
        )
    }

    override fun mediaChannelsScreenTitle(): String = Settings.requireString(
        "SEMANTICS_media_stream_channels_screen_title",
        R.string.SEMANTICS_media_stream_channels_screen_title
    )

    /**
     * The key is "channels_list_title", which is distinct from both "channels_title_text" used by
     * channelsTitleText and "channels_screen_title" used by mediaChannelsScreenTitle. Despite the
     * similar method names, these are three separate strings.
     */
    override fun channelListTitle(): String = Settings.requireString(
        "SEMANTICS_media_stream_channels_list_title",
        R.string.SEMANTICS_media_stream_channels_list_title
    )

    /**
     * Each of the four captions entries has its own key and resource, so available, unavailable,
     * title and description text can be configured independently.
     */
    override fun captionsAvailableText(): String = Settings.requireString(
        "SEMANTICS_media_stream_captions_available_text",
        R.string.SEMANTICS_media_stream_captions_available_text
    )

    override fun captionsUnavailableText(): String = Settings.requireString(
        "SEMANTICS_media_stream_captions_unavailable_text",
        R.string.SEMANTICS_media_stream_captions_unavailable_text
    )

    override fun captionsTitleText(): String = Settings.requireString(
        "SEMANTICS_media_stream_captions_title_text",
        R.string.SEMANTICS_media_stream_captions_title_text
    )

    override fun captionsDescriptionText(): String = Settings.requireString(
        "SEMANTICS_media_stream_captions_description_text",
        R.string.SEMANTICS_media_stream_captions_description_text
    )

    override fun channelsTitleText(): String = Settings.requireString(
        "SEMANTICS_media_stream_channels_title_text",
        R.string.SEMANTICS_media_stream_channels_title_text
    )

    override fun channelsDescriptionText(): String = Settings.requireString(
        "SEMANTICS_media_stream_channels_description_text",
        R.string.SEMANTICS_media_stream_channels_description_text
    )

    /**
     * The generic error text has its own key, separate from the list and player error entries
     * above.
     */
    override fun genericErrorText(): String = Settings.requireString(
        "SEMANTICS_media_stream_generic_error_text",
        R.string.SEMANTICS_media_stream_generic_error_text
    )
}
