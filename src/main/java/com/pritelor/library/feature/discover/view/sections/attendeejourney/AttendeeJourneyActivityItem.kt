/*
 * Renders one attendee-journey activity as a clickable card: a header (loaded image, placeholder
 * or divider), then title, subtitle and description text, then a bottom row with a status
 * indicator and status buttons. The first overload turns an AttendeeJourneySectionState and a list
 * id into plain colors, labels, three remembered ActivityButtonTheme values and a
 * details-navigation lambda, then hands everything to the second overload, which does all the
 * drawing. Tapping the card runs the details navigation first and then reports an ActivityTrack.
 * Status-button taps are not handled here; the callback is passed unchanged to
 * AttendeeJourneyActivityButtonSet. The preview functions call the second overload directly with
 * literal activities, colors and no-op callbacks, covering completed, skipped, incomplete,
 * image-less and expired cases.
 */
package com.pritelor.library.feature.discover.view.sections.attendeejourney

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pritelor.library.feature.discover.analytics.ActivityTrack
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.model.attendeejourney.ActivityButtonTheme
import com.pritelor.library.feature.discover.view.state.AttendeeJourneySectionState
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.discover.view.theme.boldFontFamily
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.pojo.Nav

/**
 * Section-state entry point: every color, label and button title comes from activitySectionState,
 * and listId is used only to build the details URI, so callers supply just the activity, the state
 * and callbacks. modifier, showPlaceholder and both status and tracking callbacks pass through
 * unchanged to the stateless overload below.
 */
@Composable
fun AttendeeJourneyActivityItem(
    modifier: Modifier = Modifier,
    listId: String,
    activity: AttendeeJourneyActivity,
    activitySectionState: AttendeeJourneySectionState,
    onStatusButtonClick: (statuses: Pair<ActivityStatus, ActivityStatus>, activityIDNames: Pair<String, String>) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
    toDetailsScreenClick: (Nav) -> Unit,
    showPlaceholder: Boolean = false,
) {
    // Direct property reads, done again on each recomposition, so they always reflect the current
    // section state without needing remember. Note the expired color comes from
    // expiredActivityStatusColor, while the other statuses use the shorter ...StatusColor names.
    val activityTitleTextColor = activitySectionState.activityTitleTextColor
    val activitySubtitleTextColor = activitySectionState.activitySubtitleTextColor
    val activityDescriptionTextColor = activitySectionState.activityDescriptionTextColor
    // Four parallel label/color pairs (incomplete, completed, skipped, expired) are all forwarded;
    // choosing one of them by status and expiry happens in the indicator, not in this function.
    val incompleteStatusTitle = activitySectionState.incompleteStatusTitle
    val incompleteStatusTextColor = activitySectionState.incompleteStatusColor
    val completedStatusTitle = activitySectionState.completedStatusTitle
    val completedStatusTextColor = activitySectionState.completedStatusColor
    val skippedStatusTitle = activitySectionState.skippedStatusTitle
    val skippedStatusTextColor = activitySectionState.skippedStatusColor
    val expiredActivityStatusTitle = activitySectionState.expiredStatusTitle
    val expiredActivityStatusTextColor = activitySectionState.expiredActivityStatusColor
    // Only the divider fallback uses this color, so it has no visible effect when the card shows
    // an image or the placeholder.
    val cardBottomBorderColor = activitySectionState.cardBottomBorderColor

    // Keyed on activitySectionState, so the theme is rebuilt when the section state changes and
    // otherwise kept across recompositions.
    val completeButtonTheme = remember(activitySectionState) {
        ActivityButtonTheme(
            title = activitySectionState.completeButtonTitle,
            buttonTitleTextColor = activitySectionState.completeButtonTextColor,
            buttonBackgroundColor = activitySectionState.completeButtonBackgroundColor,
            buttonBorderColor = activitySectionState.completeButtonBorderColor,
        )
    }
    // Like completeButtonTheme, keyed on activitySectionState: skip-button title and colors follow
    // the current section state.
    val skipButtonTheme = remember(activitySectionState) {
        ActivityButtonTheme(
            title = activitySectionState.skipButtonTitle,
            buttonTitleTextColor = activitySectionState.skipButtonTextColor,
            buttonBackgroundColor = activitySectionState.skipButtonBackgroundColor,
            buttonBorderColor = activitySectionState.skipButtonBorderColor,
        )
    }
    // Keyed on activitySectionState like the other button themes, so undo-complete title and colors
    // follow changes to the section state.
    val undoCompleteButtonTheme = remember(activitySectionState) {
        ActivityButtonTheme(
            title = activitySectionState.undoCompleteButtonTitle,
            buttonTitleTextColor = activitySectionState.undoCompleteButtonTextColor,
            buttonBackgroundColor = activitySectionState.undoCompleteButtonBackgroundColor,
            buttonBorderColor = activitySectionState.undoCompleteButtonBorderColor,
        )
    }
    // Keyed on all four captured values so the lambda always navigates for the current activity
    // and list; leaving one out would let a reused card open the details of an earlier activity or
    // list. The URI is computed only when the lambda runs, that is on tap, not during composition.
    val toDetailsScreen: () -> Unit = remember(toDetailsScreenClick, activitySectionState, activity, listId) {
        {
            // Arguments go in the order activity id, then listId; the section state owns the URI
            // format.
            val navURI = activitySectionState.detailsUri(activity.id, listId)
            // The URI is wrapped in a Nav and handed to the caller's callback, which carries out
            // the navigation itself.
            toDetailsScreenClick(Nav(navURI))
        }
    }
    // All arguments are named, which matters because the stateless overload lists label before
    // color for incomplete and completed but color before label for skipped and expired.
    AttendeeJourneyActivityItem(
        modifier = modifier,
        activity = activity,
        activityTitleColor = activityTitleTextColor,
        activitySubtitleColor = activitySubtitleTextColor,
        activityDescriptionColor = activityDescriptionTextColor,
        incompleteStatusLabel = incompleteStatusTitle,
        incompleteStatusColor = incompleteStatusTextColor,
        completedStatusLabel = completedStatusTitle,
        completedStatusColor = completedStatusTextColor,
        skippedStatusLabel = skippedStatusTitle,
        skippedStatusColor = skippedStatusTextColor,
        expiredStatusLabel = expiredActivityStatusTitle,
        expiredStatusColor = expiredActivityStatusTextColor,
        cardBottomBorderColor = cardBottomBorderColor,
        completeButton = completeButtonTheme,
        skipButton = skipButtonTheme,
        undoCompleteButton = undoCompleteButtonTheme,
        toDetailsScreenClick = toDetailsScreen,
        onStatusButtonClick = onStatusButtonClick,
        onTrack = onTrack,
        showPlaceholder = showPlaceholder,
    )
}

/**
 * Stateless overload that draws the card purely from explicit colors, labels, button themes and
 * callbacks; the previews and any caller without a section state use it directly.
 * toDetailsScreenClick takes no arguments because the caller has already bound the navigation
 * target.
 */
@Composable
fun AttendeeJourneyActivityItem(
    modifier: Modifier = Modifier,
    activity: AttendeeJourneyActivity,
    activityTitleColor: Color,
    activitySubtitleColor: Color,
    activityDescriptionColor: Color,
    incompleteStatusLabel: String,
    incompleteStatusColor: Color,
    completedStatusLabel: String,
    completedStatusColor: Color,
    skippedStatusColor: Color,
    skippedStatusLabel: String,
    expiredStatusColor: Color,
    expiredStatusLabel: String,
    cardBottomBorderColor: Color,
    completeButton: ActivityButtonTheme,
    skipButton: ActivityButtonTheme,
    undoCompleteButton: ActivityButtonTheme,
    onStatusButtonClick: (statuses: Pair<ActivityStatus, ActivityStatus>, activityIDNames: Pair<String, String>) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
    toDetailsScreenClick: () -> Unit,
    showPlaceholder: Boolean = false,
) {
    // Combined card click, keyed on activity as well as both callbacks so the tracked id and title
    // always belong to the activity currently shown.
    val onClickAndTrack: () -> Unit = remember(toDetailsScreenClick, onTrack, activity) {
        {
            // Navigation runs before tracking, so if toDetailsScreenClick throws, no track event
            // is sent.
            toDetailsScreenClick()
            // The event carries the activity id, its title and the fixed kind string "activity".
            onTrack(ActivityTrack(activity.id, activity.title, "activity"))
        }
    }

    // The whole card, header and text included, is one click target for navigate-then-track.
    Column(
        modifier = modifier.clickable(onClick = onClickAndTrack),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Three exclusive header cases, checked in order: a non-empty pictureUrl wins even when
        // showPlaceholder is true; otherwise showPlaceholder selects the bundled drawable;
        // otherwise only a thin divider is drawn. pictureUrl is tested with isNotEmpty, not
        // isNullOrEmpty, because it is non-nullable, unlike subtitle and description.
        if (activity.pictureUrl.isNotEmpty()) {
            // The request is built again on each recomposition from the current Context;
            // crossfade(true) fades the loaded image in instead of swapping it abruptly.
            val request = ImageRequest.Builder(LocalContext.current)
                .data(activity.pictureUrl)
                .crossfade(true)
                .build()
            // Crop fills the fixed header height at full width, so pictures of any aspect ratio
            // give the same header size. actionTitle, not title, serves as the accessibility
            // description.
            AsyncImage(
                model = request,
                contentDescription = activity.actionTitle,
                modifier =
                    Modifier
                        .height(dimensionResource(R.dimen.attendee_journey_checklist_activity_image_height))
                        .fillMaxWidth(),
                contentScale = ContentScale.Crop,
            )
        } else if (showPlaceholder) {
            // Same fixed height as a loaded image so cards with and without a picture line up, but
            // ContentScale.Inside only shrinks the drawable to fit and never enlarges it.
            Image(
                painter = painterResource(R.drawable.attendee_journey_empty_state_placeholder),
                contentDescription = activity.actionTitle,
                modifier =
                    Modifier
                        .height(dimensionResource(R.dimen.attendee_journey_checklist_activity_image_height))
                        .fillMaxWidth(),
                contentScale = ContentScale.Inside,
            )
        } else {
            // Divider fallback reserves no image area; its bottom padding adds space before the
            // text column, which also pads itself on every side.
            Divider(
                color = cardBottomBorderColor,
                thickness = dimensionResource(R.dimen.attendee_journey_checklist_item_divider_width),
                modifier =
                    Modifier
                        .padding(bottom = dimensionResource(R.dimen.discover_padding_medium))
                        .fillMaxWidth(),
            )
        }
        // Text block with medium padding on all sides: the title always appears, and the subtitle
        // and description appear only when present.
        Column(
            modifier =
                Modifier.padding(
                    all = dimensionResource(R.dimen.discover_padding_medium),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Capped at two lines and ellipsized past that; drawn even when the title is empty.
            Text(
                text = activity.title,
                color = activityTitleColor,
                fontSize = fontDimensionResource(R.dimen.attendee_journey_checklist_activity_title_font),
                fontWeight = FontWeight.Bold,
                fontFamily = boldFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // Null and empty both skip the subtitle, so no top-padding gap is left where it would
            // have been.
            if (!activity.subtitle.isNullOrEmpty()) {
                Text(
                    text = activity.subtitle,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.discover_padding_smaller)),
                    color = activitySubtitleColor,
                    fontSize = fontDimensionResource(R.dimen.attendee_journey_checklist_activity_subtitle_font),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            // Same rule as the subtitle: skipped when null or empty, otherwise at most two lines
            // with an ellipsis.
            if (!activity.description.isNullOrEmpty()) {
                Text(
                    text = activity.description,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.discover_padding_smaller)),
                    color = activityDescriptionColor,
                    fontSize = fontDimensionResource(R.dimen.attendee_journey_checklist_activity_description_font),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
        // The weighted spacer absorbs any height the card is given beyond its content, keeping the
        // status row at the bottom edge instead of right under the text.
        Spacer(modifier = Modifier.weight(1f))

        // Status row: indicator at the start and buttons at the end, pushed apart by SpaceBetween
        // and centered vertically. There is no top padding because the text column already pads
        // its bottom.
        Row(
            modifier =
                Modifier
                    .padding(
                        start = dimensionResource(R.dimen.discover_padding_medium),
                        end = dimensionResource(R.dimen.discover_padding_medium),
                        bottom = dimensionResource(R.dimen.discover_padding_medium),
                    ).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Status and isExpired are passed separately along with every label/color pair, so how
            // an expired activity is labelled is decided inside the indicator.
            AttendeeJourneyActivityIndicator(
                activityStatus = activity.status,
                incompleteStatusLabel = incompleteStatusLabel,
                incompleteStatusColor = incompleteStatusColor,
                completedStatusLabel = completedStatusLabel,
                completedStatusColor = completedStatusColor,
                skippedStatusLabel = skippedStatusLabel,
                skippedStatusColor = skippedStatusColor,
                expiredStatusLabel = expiredStatusLabel,
                expiredStatusColor = expiredStatusColor,
                isExpired = activity.isExpired,
            )
            // Each button theme is unpacked into separate colors and titles. onStatusButtonClick
            // is forwarded as-is and this card never calls it, so the status and id/name pairs it
            // receives come from the button set, which gets status, activityId, activityTitle and
            // isExpired.
            AttendeeJourneyActivityButtonSet(
                status = activity.status,
                activityId = activity.id,
                activityTitle = activity.title,
                completeButtonBackgroundColor = completeButton.buttonBackgroundColor,
                completeButtonTextColor = completeButton.buttonTitleTextColor,
                completeButtonBorderColor = completeButton.buttonBorderColor,
                completeButtonTitle = completeButton.title,
                skipButtonTextColor = skipButton.buttonTitleTextColor,
                skipButtonBackgroundColor = skipButton.buttonBackgroundColor,
                skipButtonBorderColor = skipButton.buttonBorderColor,
                skipButtonTitle = skipButton.title,
                undoCompleteButtonTextColor = undoCompleteButton.buttonTitleTextColor,
                undoCompleteButtonBackgroundColor = undoCompleteButton.buttonBackgroundColor,
                undoCompleteButtonBorderColor = undoCompleteButton.buttonBorderColor,
                undoCompleteButtonTitle = undoCompleteButton.title,
                isExpired = activity.isExpired,
                onActivityStatusClick = onStatusButtonClick,
            )
        }
    }
}

/**
 * Preview of a completed, unexpired activity with a remote image, a subtitle and a long
 * description that triggers the two-line truncation. It calls the stateless overload, so no
 * section state or listId is needed.
 */
@DarkLightModePreviews
@Composable
fun AttendeeJourneyActivityItemCompletedNotExpiredPreview() {
    // Arguments are positional up to isExpired, so reordering the AttendeeJourneyActivity
    // constructor would shift values between same-typed fields in every preview.
    val activity =
        AttendeeJourneyActivity(
            "id",
            "Activity Title (multi-line, max 2.)",
            "Subtitle (multi-line max. 2)",
            0,
            null,
            null,
            "This is a description that can span multiple lines. Maximum of 2 lines before truncation. This is a description that can span multiple lines. Maximum of 2-3 lines before truncation.",
            "https://www.grousemountain.com/media/W1siZiIsIjIwMTcvMDgvMDgvMTEvMTEvMjIvZDc3OTQ4NzYtMWJkZS00NTExLTk3NzQtNjJlYmY0YjFhMDI0L2dyb3VzZS1ncmluZC1tYWluLkpQRyJdXQ?sha=87cc9a6bfb804b29",
            "",
            "",
            ActivityStatus.COMPLETED,
            isExpired = false,
        )
    // The same three button themes are repeated unchanged in every preview, so the previews differ
    // only in the activity they build.
    val completeButtonTheme =
        ActivityButtonTheme(
            title = "Complete",
            buttonTitleTextColor = Color.Blue,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val skipButtonTheme =
        ActivityButtonTheme(
            title = "Skip",
            buttonTitleTextColor = Color.Gray,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val undoCompleteButtonTheme =
        ActivityButtonTheme(
            title = "Undo Complete",
            buttonTitleTextColor = Color.Black,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    // DiscoverScreenTheme wraps the card as in the app; showPlaceholder keeps its false default,
    // and the remembered empty lambdas make every tap do nothing.
    DiscoverScreenTheme {
        AttendeeJourneyActivityItem(
            activity = activity,
            activityTitleColor = Color.LightGray,
            activitySubtitleColor = Color.LightGray,
            activityDescriptionColor = Color.LightGray,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Blue,
            skippedStatusColor = Color.Yellow,
            skippedStatusLabel = "Skipped",
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            cardBottomBorderColor = Color.Black,
            completeButton = completeButtonTheme,
            skipButton = skipButtonTheme,
            undoCompleteButton = undoCompleteButtonTheme,
            onStatusButtonClick = remember { { _, _ -> } },
            onTrack = remember { { } },
            toDetailsScreenClick = remember { { } },
        )
    }
}

/**
 * Skipped, unexpired variant; it matches the completed preview except for ActivityStatus.SKIPPED,
 * which shows how the indicator and button set render that status.
 */
@DarkLightModePreviews
@Composable
fun AttendeeJourneyActivityItemPreviewSkippedNotExpired() {
    val activity =
        AttendeeJourneyActivity(
            "id",
            "Activity Title (multi-line, max 2.)",
            "Subtitle (multi-line max. 2)",
            0,
            null,
            null,
            "This is a description that can span multiple lines. Maximum of 2 lines before truncation. This is a description that can span multiple lines. Maximum of 2-3 lines before truncation.",
            "https://www.grousemountain.com/media/W1siZiIsIjIwMTcvMDgvMDgvMTEvMTEvMjIvZDc3OTQ4NzYtMWJkZS00NTExLTk3NzQtNjJlYmY0YjFhMDI0L2dyb3VzZS1ncmluZC1tYWluLkpQRyJdXQ?sha=87cc9a6bfb804b29",
            "",
            "",
            ActivityStatus.SKIPPED,
            isExpired = false,
        )
    val completeButtonTheme =
        ActivityButtonTheme(
            title = "Complete",
            buttonTitleTextColor = Color.Blue,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val skipButtonTheme =
        ActivityButtonTheme(
            title = "Skip",
            buttonTitleTextColor = Color.Gray,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val undoCompleteButtonTheme =
        ActivityButtonTheme(
            title = "Undo Complete",
            buttonTitleTextColor = Color.Black,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    DiscoverScreenTheme {
        AttendeeJourneyActivityItem(
            activity = activity,
            activityTitleColor = Color.LightGray,
            activitySubtitleColor = Color.LightGray,
            activityDescriptionColor = Color.LightGray,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Blue,
            skippedStatusColor = Color.Yellow,
            skippedStatusLabel = "Skipped",
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            cardBottomBorderColor = Color.Black,
            completeButton = completeButtonTheme,
            skipButton = skipButtonTheme,
            undoCompleteButton = undoCompleteButtonTheme,
            onStatusButtonClick = remember { { _, _ -> } },
            onTrack = remember { { } },
            toDetailsScreenClick = remember { { } },
        )
    }
}

/**
 * Incomplete, unexpired variant that passes an empty string where the others pass subtitle text,
 * so the subtitle branch is skipped and the description follows the title directly.
 */
@DarkLightModePreviews
@Composable
fun AttendeeJourneyActivityItemInCompletedNotExpiredPreview() {
    val activity =
        AttendeeJourneyActivity(
            "id",
            "Activity Title (multi-line, max 2.)",
            "",
            0,
            null,
            null,
            "This is a description that can span multiple lines. Maximum of 2 lines before truncation. This is a description that can span multiple lines. Maximum of 2-3 lines before truncation.",
            "https://www.grousemountain.com/media/W1siZiIsIjIwMTcvMDgvMDgvMTEvMTEvMjIvZDc3OTQ4NzYtMWJkZS00NTExLTk3NzQtNjJlYmY0YjFhMDI0L2dyb3VzZS1ncmluZC1tYWluLkpQRyJdXQ?sha=87cc9a6bfb804b29",
            "",
            "",
            ActivityStatus.INCOMPLETE,
            isExpired = false,
        )
    val completeButtonTheme =
        ActivityButtonTheme(
            title = "Complete",
            buttonTitleTextColor = Color.Blue,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val skipButtonTheme =
        ActivityButtonTheme(
            title = "Skip",
            buttonTitleTextColor = Color.Gray,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val undoCompleteButtonTheme =
        ActivityButtonTheme(
            title = "Undo Complete",
            buttonTitleTextColor = Color.Black,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    DiscoverScreenTheme {
        AttendeeJourneyActivityItem(
            activity = activity,
            activityTitleColor = Color.LightGray,
            activitySubtitleColor = Color.LightGray,
            activityDescriptionColor = Color.LightGray,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Blue,
            skippedStatusColor = Color.Yellow,
            skippedStatusLabel = "Skipped",
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            cardBottomBorderColor = Color.Black,
            completeButton = completeButtonTheme,
            skipButton = skipButtonTheme,
            undoCompleteButton = undoCompleteButtonTheme,
            onStatusButtonClick = remember { { _, _ -> } },
            onTrack = remember { { } },
            toDetailsScreenClick = remember { { } },
        )
    }
}

/**
 * Incomplete variant with an empty string in the slot the other previews fill with the image URL.
 * showPlaceholder stays false, so this previews the divider header rather than the placeholder
 * image.
 */
@DarkLightModePreviews
@Composable
fun AttendeeJourneyActivityItemInCompletedNotExpiredWithoutImagePreview() {
    val activity =
        AttendeeJourneyActivity(
            "id",
            "Activity Title (multi-line, max 2.)",
            "Subtitle (multi-line max. 2)",
            0,
            null,
            null,
            "This is a description that can span multiple lines. Maximum of 2 lines before truncation. This is a description that can span multiple lines. Maximum of 2-3 lines before truncation.",
            "",
            "",
            "",
            ActivityStatus.INCOMPLETE,
            isExpired = false,
        )
    val completeButtonTheme =
        ActivityButtonTheme(
            title = "Complete",
            buttonTitleTextColor = Color.Blue,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val skipButtonTheme =
        ActivityButtonTheme(
            title = "Skip",
            buttonTitleTextColor = Color.Gray,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val undoCompleteButtonTheme =
        ActivityButtonTheme(
            title = "Undo Complete",
            buttonTitleTextColor = Color.Black,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    DiscoverScreenTheme {
        AttendeeJourneyActivityItem(
            activity = activity,
            activityTitleColor = Color.LightGray,
            activitySubtitleColor = Color.LightGray,
            activityDescriptionColor = Color.LightGray,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Blue,
            skippedStatusColor = Color.Yellow,
            skippedStatusLabel = "Skipped",
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            cardBottomBorderColor = Color.Black,
            completeButton = completeButtonTheme,
            skipButton = skipButtonTheme,
            undoCompleteButton = undoCompleteButtonTheme,
            onStatusButtonClick = remember { { _, _ -> } },
            onTrack = remember { { } },
            toDetailsScreenClick = remember { { } },
        )
    }
}

/**
 * Expired variant: the status stays INCOMPLETE while isExpired is true, showing how the indicator
 * and buttons treat an activity that expired before it was finished.
 */
@DarkLightModePreviews
@Composable
fun AttendeeJourneyActivityItemInCompletedExpiredPreview() {
    val activity =
        AttendeeJourneyActivity(
            "id",
            "Activity Title (multi-line, max 2.)",
            "Subtitle (multi-line max. 2)",
            0,
            null,
            null,
            "This is a description that can span multiple lines. Maximum of 2 lines before truncation. This is a description that can span multiple lines. Maximum of 2-3 lines before truncation.",
            "https://www.grousemountain.com/media/W1siZiIsIjIwMTcvMDgvMDgvMTEvMTEvMjIvZDc3OTQ4NzYtMWJkZS00NTExLTk3NzQtNjJlYmY0YjFhMDI0L2dyb3VzZS1ncmluZC1tYWluLkpQRyJdXQ?sha=87cc9a6bfb804b29",
            "",
            "",
            ActivityStatus.INCOMPLETE,
            isExpired = true,
        )
    val completeButtonTheme =
        ActivityButtonTheme(
            title = "Complete",
            buttonTitleTextColor = Color.Blue,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val skipButtonTheme =
        ActivityButtonTheme(
            title = "Skip",
            buttonTitleTextColor = Color.Gray,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    val undoCompleteButtonTheme =
        ActivityButtonTheme(
            title = "Undo Complete",
            buttonTitleTextColor = Color.Black,
            buttonBackgroundColor = Color.White,
            buttonBorderColor = Color.LightGray,
        )
    DiscoverScreenTheme {
        AttendeeJourneyActivityItem(
            activity = activity,
            activityTitleColor = Color.LightGray,
            activitySubtitleColor = Color.LightGray,
            activityDescriptionColor = Color.LightGray,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Blue,
            skippedStatusColor = Color.Yellow,
            skippedStatusLabel = "Skipped",
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            cardBottomBorderColor = Color.Black,
            completeButton = completeButtonTheme,
            skipButton = skipButtonTheme,
            undoCompleteButton = undoCompleteButtonTheme,
            onStatusButtonClick = remember { { _, _ -> } },
            onTrack = remember { { } },
            toDetailsScreenClick = remember { { } },
        )
    }
}
