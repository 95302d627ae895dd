/*
 * Builds, once per instance, the colors, titles and empty-view image that the attendee journey
 * section reads while drawing. Each theme color goes through parseColor, and each text comes from
 * the matching semantics call, both at construction time. The values are fixed after construction,
 * so a theme or semantics change only shows up in a new instance, which
 * rememberAttendeeJourneySectionState builds when one of its keys changes. The class is open and
 * extends CommonContainerSectionState, which receives the same theme, and detailsUri is the only
 * member computed on each call.
 */
package com.pritelor.library.feature.discover.view.state

import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.compose.ui.graphics.Color

import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

open class AttendeeJourneySectionState(
    theme: DiscoverTheme,
    semantics: AttendeeJourneySemantics
) : CommonContainerSectionState(theme) {
    // EMPTY
    val emptyTitle = semantics.attendeeJourneyEmptyTitle()
    val emptySubtitle = semantics.attendeeJourneyEmptySubtitle()
    /**
     * Nullable and passed through from the theme as is, unlike the colors, which all go through
     * parseColor.
     */
    val emptyImagePlaceholder: Drawable? = theme.attendeeJourneyEmptyViewImage

    // DEFAULT
    val showMoreActivitiesButtonTitle = semantics.showMoreActivitiesButtonTitle()
    val showMoreActivitiesButtonTextColor: Color = parseColor(theme.showMoreActivitiesButtonTextColor)

    val activityTitleTextColor: Color = parseColor(theme.activityTitleTextColor)
    val activitySubtitleTextColor: Color = parseColor(theme.activitySubtitleTextColor)
    val activityDescriptionTextColor: Color = parseColor(theme.activityDescriptionTextColor)

    val completeButtonBackgroundColor: Color = parseColor(theme.completeButtonBackgroundColor)
    val completeButtonTextColor: Color = parseColor(theme.completeButtonTextColor)
    val completeButtonBorderColor: Color = parseColor(theme.completeButtonBorderColor)

    val skipButtonTextColor: Color = parseColor(theme.skipButtonTextColor)
    val skipButtonBackgroundColor: Color = parseColor(theme.skipButtonBackgroundColor)
    val skipButtonBorderColor: Color = parseColor(theme.skipButtonBorderColor)

    val cardBottomBorderColor: Color = parseColor(theme.cardBottomBorderColor)

    /**
     * The status colors pair with the titles under STATUS: incomplete, completed, skipped and
     * expired each have one color here and one title there.
     */
    val incompleteStatusColor: Color = parseColor(theme.incompleteStatusColor)
    val completedStatusColor: Color = parseColor(theme.completedStatusColor)

    val undoCompleteButtonTextColor: Color = parseColor(theme.undoCompleteButtonTextColor)
    val undoCompleteButtonBackgroundColor: Color = parseColor(theme.undoCompleteButtonBackgroundColor)
    val undoCompleteButtonBorderColor: Color = parseColor(theme.undoCompleteButtonBorderColor)
    val skippedStatusColor: Color = parseColor(theme.skippedStatusColor)
    val expiredActivityStatusColor: Color = parseColor(theme.expiredActivityStatusColor)

    val undoCompleteButtonTitle = semantics.undoCompleteButtonTitle()
    val completeButtonTitle = semantics.completeButtonTitle()
    val skipButtonTitle = semantics.skipButtonTitle()

    // DETAILS
    val activityDetailsSectionHeaderTitleColor: Color =
        parseColor(theme.activityDetailsSectionHeaderTitleColor)

    val activityDetailsSectionHeaderBackgroundColor: Color =
        parseColor(theme.activityDetailsSectionHeaderBackgroundColor)

    val activityDetailsBottomFooterBackgroundColor: Color =
        parseColor(theme.activityDetailsBottomFooterBackgroundColor)

    val activityDetailsDeeplinkUrlTextColor: Color =
        parseColor(theme.activityDetailsDeeplinkUrlTextColor)

    val activityDetailsBottomFooterSeparatorColor: Color =
        parseColor(theme.activityDetailsBottomFooterSeparatorColor)

    // STATUS
    val incompleteStatusTitle = semantics.incompleteStatusTitle()
    val completedStatusTitle = semantics.completedStatusTitle()
    val skippedStatusTitle = semantics.skippedStatusTitle()
    val expiredStatusTitle = semantics.expiredStatusTitle()

    /**
     * Builds a relative URI with only a path and two query parameters, and no scheme or authority.
     * For id "42" and listId "7" it reads /activity?id=42&list_id=7. Uri.Builder encodes the
     * values, so ids containing spaces or ampersands stay inside their own parameter.
     */
    fun detailsUri(id: String, listId: String): Uri = Uri.Builder()
        .path("/activity")
        .appendQueryParameter("id", id)
        .appendQueryParameter("list_id", listId)
        .build()
}
