/*
 * Holds the Discover screens' colours as ARGB ints, plus two text styles and two empty-view
 * drawables, all as mutable fields. Every colour starts at 0 (fully transparent) and every
 * drawable at null until a subclass's loadResources fills them. DefaultDiscoverTheme fills each
 * colour from Theme.getColor with its discover_* colour resource and loads both images from one
 * drawable resource. Section states such as CommonContainerSectionState copy these values in their
 * initializers. A theme must therefore be loaded before those states are built, and a later reload
 * does not change states that already exist.
 */
package com.pritelor.library.feature.discover.view.theme

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

/**
 * The Discover screens' colours, text styles and empty-view images; [loadResources] reads them for a
 * screen about to be drawn.
 */
abstract class DiscoverTheme {

    /**
     * Every colour field below stays 0 until loadResources runs; a colour read before then draws
     * as transparent.
     */
    var activityDescriptionTextColor: Int = 0
    var activityDetailsBottomFooterBackgroundColor: Int = 0
    var activityDetailsBottomFooterSeparatorColor: Int = 0
    var activityDetailsDeeplinkUrlTextColor: Int = 0
    var activityDetailsSectionHeaderBackgroundColor: Int = 0
    var activityDetailsSectionHeaderTitleColor: Int = 0
    var activitySubtitleTextColor: Int = 0
    var activityTitleTextColor: Int = 0
    var bottomOpacityColor: Int = 0
    var cardBottomBorderColor: Int = 0
    var completeButtonBackgroundColor: Int = 0
    var completeButtonBorderColor: Int = 0
    var completeButtonTextColor: Int = 0
    var completedStatusColor: Int = 0
    /**
     * This and the two container text colours are read by CommonContainerSectionState when it is
     * constructed.
     */
    var containerBackgroundColor: Int = 0
    var containerCloseButtonTintColor: Int = 0
    var containerShowMoreButtonTextColor: Int = 0
    var containerSubtitleTextColor: Int = 0
    var containerTitleTextColor: Int = 0
    var dateHeaderTextColor: Int = 0
    var discoverEntitiesBackgroundColor: Int = 0
    var discoverEntitiesSubtitleTextColor: Int = 0
    var discoverEntitiesTitleTextColor: Int = 0
    /**
     * The four empty-state colours starting here are copied by EmptySectionState.
     */
    var emptyActionButtonBgColor: Int = 0
    var emptyActionButtonTextColor: Int = 0
    var emptySubtitleTextColor: Int = 0
    var emptyTitleTextColor: Int = 0
    var expiredActivityStatusColor: Int = 0
    var incompleteStatusColor: Int = 0
    /**
     * The overlay colour and the font colour below are copied by QuickLinksSectionState.
     */
    var quickLinksDarkOverlayColor: Int = 0
    var quickLinksFontColor: Int = 0
    var sessionDividerColor: Int = 0
    var sessionSubtitleTextColor: Int = 0
    var sessionThumbnailBgColor: Int = 0
    var showMoreActivitiesButtonTextColor: Int = 0
    var skipButtonBackgroundColor: Int = 0
    var skipButtonBorderColor: Int = 0
    var skipButtonTextColor: Int = 0
    var skippedStatusColor: Int = 0
    var topOpacityColor: Int = 0
    var undoCompleteButtonBackgroundColor: Int = 0
    var undoCompleteButtonBorderColor: Int = 0
    var undoCompleteButtonTextColor: Int = 0
    var welcomeActionButtonBgColor: Int = 0
    var welcomeActionButtonTextColor: Int = 0
    var welcomeSubtitleTextColor: Int = 0
    var welcomeTitleTextColor: Int = 0

    /** A [Typeface] style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
    var sessionTitleTextStyle: Int = Typeface.BOLD
    /**
     * DefaultDiscoverTheme's loadResources never sets either text style, so they keep these
     * defaults unless a subclass assigns them.
     */
    var sessionSubtitleTextStyle: Int = Typeface.NORMAL

    /**
     * Null until loaded. Each image has its own field, so a subclass can give the attendee journey
     * and the entities different empty images.
     */
    var attendeeJourneyEmptyViewImage: Drawable? = null
    var entityEmptyViewImage: Drawable? = null

    /**
     * Call this with a Context before any colour is read. Calling it again overwrites every field
     * it sets with freshly read values.
     */
    abstract fun loadResources(context: Context)
}

/**
 * Each colour is the event theme's value for the colour's resource name, else the app's resource.
 */
open class DefaultDiscoverTheme : DiscoverTheme() {

    /**
     * Subclasses can call super and then reassign only the fields they want to differ.
     */
    override fun loadResources(context: Context) {
        activityDescriptionTextColor = Theme.getColor(context, R.color.discover_activity_description_text_color)
        activityDetailsBottomFooterBackgroundColor = Theme.getColor(context, R.color.discover_activity_details_bottom_footer_background_color)
        activityDetailsBottomFooterSeparatorColor = Theme.getColor(context, R.color.discover_activity_details_bottom_footer_separator_color)
        activityDetailsDeeplinkUrlTextColor = Theme.getColor(context, R.color.discover_activity_details_deeplink_url_text_color)
        activityDetailsSectionHeaderBackgroundColor = Theme.getColor(context, R.color.discover_activity_details_section_header_background_color)
        activityDetailsSectionHeaderTitleColor = Theme.getColor(context, R.color.discover_activity_details_section_header_title_color)
        activitySubtitleTextColor = Theme.getColor(context, R.color.discover_activity_subtitle_text_color)
        activityTitleTextColor = Theme.getColor(context, R.color.discover_activity_title_text_color)
        bottomOpacityColor = Theme.getColor(context, R.color.discover_bottom_opacity_color)
        cardBottomBorderColor = Theme.getColor(context, R.color.discover_card_bottom_border_color)
        completeButtonBackgroundColor = Theme.getColor(context, R.color.discover_complete_button_background_color)
        completeButtonBorderColor = Theme.getColor(context, R.color.discover_complete_button_border_color)
        completeButtonTextColor = Theme.getColor(context, R.color.discover_complete_button_text_color)
        completedStatusColor = Theme.getColor(context, R.color.discover_completed_status_color)
        containerBackgroundColor = Theme.getColor(context, R.color.discover_container_background_color)
        containerCloseButtonTintColor = Theme.getColor(context, R.color.discover_container_close_button_tint_color)
        containerShowMoreButtonTextColor = Theme.getColor(context, R.color.discover_container_show_more_button_text_color)
        containerSubtitleTextColor = Theme.getColor(context, R.color.discover_container_subtitle_text_color)
        containerTitleTextColor = Theme.getColor(context, R.color.discover_container_title_text_color)
        dateHeaderTextColor = Theme.getColor(context, R.color.discover_date_header_text_color)
        discoverEntitiesBackgroundColor = Theme.getColor(context, R.color.discover_discover_entities_background_color)
        discoverEntitiesSubtitleTextColor = Theme.getColor(context, R.color.discover_discover_entities_subtitle_text_color)
        discoverEntitiesTitleTextColor = Theme.getColor(context, R.color.discover_discover_entities_title_text_color)
        emptyActionButtonBgColor = Theme.getColor(context, R.color.discover_empty_action_button_bg_color)
        emptyActionButtonTextColor = Theme.getColor(context, R.color.discover_empty_action_button_text_color)
        emptySubtitleTextColor = Theme.getColor(context, R.color.discover_empty_subtitle_text_color)
        emptyTitleTextColor = Theme.getColor(context, R.color.discover_empty_title_text_color)
        expiredActivityStatusColor = Theme.getColor(context, R.color.discover_expired_activity_status_color)
        incompleteStatusColor = Theme.getColor(context, R.color.discover_incomplete_status_color)
        quickLinksDarkOverlayColor = Theme.getColor(context, R.color.discover_quick_links_dark_overlay_color)
        quickLinksFontColor = Theme.getColor(context, R.color.discover_quick_links_font_color)
        sessionDividerColor = Theme.getColor(context, R.color.discover_session_divider_color)
        sessionSubtitleTextColor = Theme.getColor(context, R.color.discover_session_subtitle_text_color)
        sessionThumbnailBgColor = Theme.getColor(context, R.color.discover_session_thumbnail_bg_color)
        showMoreActivitiesButtonTextColor = Theme.getColor(context, R.color.discover_show_more_activities_button_text_color)
        skipButtonBackgroundColor = Theme.getColor(context, R.color.discover_skip_button_background_color)
        skipButtonBorderColor = Theme.getColor(context, R.color.discover_skip_button_border_color)
        skipButtonTextColor = Theme.getColor(context, R.color.discover_skip_button_text_color)
        skippedStatusColor = Theme.getColor(context, R.color.discover_skipped_status_color)
        topOpacityColor = Theme.getColor(context, R.color.discover_top_opacity_color)
        undoCompleteButtonBackgroundColor = Theme.getColor(context, R.color.discover_undo_complete_button_background_color)
        undoCompleteButtonBorderColor = Theme.getColor(context, R.color.discover_undo_complete_button_border_color)
        undoCompleteButtonTextColor = Theme.getColor(context, R.color.discover_undo_complete_button_text_color)
        welcomeActionButtonBgColor = Theme.getColor(context, R.color.discover_welcome_action_button_bg_color)
        welcomeActionButtonTextColor = Theme.getColor(context, R.color.discover_welcome_action_button_text_color)
        welcomeSubtitleTextColor = Theme.getColor(context, R.color.discover_welcome_subtitle_text_color)
        welcomeTitleTextColor = Theme.getColor(context, R.color.discover_welcome_title_text_color)
        // Both images come from the same resource but from two separate getDrawable calls, so each
        // field holds its own Drawable object.
        attendeeJourneyEmptyViewImage = ContextCompat.getDrawable(context, R.drawable.discover_empty_view_image)
        entityEmptyViewImage = ContextCompat.getDrawable(context, R.drawable.discover_empty_view_image)
    }
}
