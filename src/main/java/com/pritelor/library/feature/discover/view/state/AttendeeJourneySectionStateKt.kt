/*
 * Caches an AttendeeJourneySectionState across recompositions, so its many parseColor calls and
 * semantics lookups run only when an input changes. remember compares each key with its value from
 * the last composition and builds a new state if any differs. Otherwise it returns the stored
 * instance.
 */
package com.pritelor.library.feature.discover.view.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme

@Composable
internal fun rememberAttendeeJourneySectionState(
    theme: DiscoverTheme,
    semantics: AttendeeJourneySemantics,
): AttendeeJourneySectionState {
    // Every theme field the state reads in its initializers should appear in this list. A field
    // left out can change without the remembered state being rebuilt, and the screen keeps the old
    // value. semantics is keyed as one object and compared by equals.
    return remember(
        theme.attendeeJourneyEmptyViewImage,
        theme.showMoreActivitiesButtonTextColor,

        theme.activityTitleTextColor,
        theme.activitySubtitleTextColor,
        theme.activityDescriptionTextColor,

        theme.completeButtonBackgroundColor,
        theme.completeButtonTextColor,
        theme.completeButtonBorderColor,

        theme.skipButtonTextColor,
        theme.skipButtonBackgroundColor,
        theme.skipButtonBorderColor,

        theme.cardBottomBorderColor,

        theme.incompleteStatusColor,
        theme.completedStatusColor,

        theme.undoCompleteButtonTextColor,
        theme.undoCompleteButtonBackgroundColor,
        theme.undoCompleteButtonBorderColor,
        theme.skippedStatusColor,
        theme.expiredActivityStatusColor,

        theme.activityDetailsSectionHeaderTitleColor,
        theme.activityDetailsSectionHeaderBackgroundColor,
        theme.activityDetailsBottomFooterBackgroundColor,
        theme.activityDetailsDeeplinkUrlTextColor,
        theme.activityDetailsBottomFooterSeparatorColor,

        theme.containerTitleTextColor,
        theme.containerSubtitleTextColor,
        theme.containerBackgroundColor,

        semantics
    ) {
        AttendeeJourneySectionState(theme, semantics)
    }
}
