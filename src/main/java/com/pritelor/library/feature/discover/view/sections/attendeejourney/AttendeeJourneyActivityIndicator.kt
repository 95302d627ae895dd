/*
 * Draws a status badge for an attendee journey activity: an icon followed by a label, both tinted
 * with one caller-supplied color. AttendeeJourneyActivityIndicator picks the icon, label and color
 * from the expired flag and the ActivityStatus, then hands them to ActivityIconPlusText.
 * ActivityIconPlusText emits the icon and text as siblings inside the indicator's Row, and a
 * layout modifier on the icon keeps the row's height tied to the text. The previews render the
 * completed, skipped and expired cases inside DiscoverScreenTheme.
 */
package com.pritelor.library.feature.discover.view.sections.attendeejourney

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.util.fontDimensionResource
import com.pritelor.library.feature.discover.view.theme.DiscoverScreenTheme
import com.pritelor.library.feature.schedule.R

/**
 * Each status has its own label and color parameter, and only the pair for the chosen branch is
 * read. When isExpired is true it overrides activityStatus entirely. UNKNOWN and INCOMPLETE draw
 * nothing unless isAvailable is true, so the Row can be left empty.
 */
@Composable
internal fun AttendeeJourneyActivityIndicator(
    modifier: Modifier = Modifier,
    activityStatus: ActivityStatus,
    incompleteStatusLabel: String,
    incompleteStatusColor: Color,
    completedStatusLabel: String,
    completedStatusColor: Color,
    skippedStatusLabel: String,
    skippedStatusColor: Color,
    expiredStatusLabel: String,
    expiredStatusColor: Color,
    isExpired: Boolean,
    isAvailable: Boolean = false,
) {
    // With IntrinsicSize.Min, the row first asks its children for their minimum intrinsic height.
    // That query reaches the icon's layout modifier with an unbounded maxHeight, so the icon
    // reports zero and the text alone sets the height. The icon is then measured within that
    // bounded height.
    Row(
        modifier = modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Checked before the status, so an expired activity shows the expired icon and label even
        // when it is COMPLETED or SKIPPED.
        if (isExpired) {
            ActivityIconPlusText(
                painter = painterResource(R.drawable.attendee_journey_activity_expired_status_icon),
                iconColor = expiredStatusColor,
                textColor = expiredStatusColor,
                fontSize = fontDimensionResource(R.dimen.attendee_journey_activity_status_icon_font),
                text = expiredStatusLabel,
            )
        } else {
            when (activityStatus) {
                ActivityStatus.UNKNOWN,
                ActivityStatus.INCOMPLETE -> {
                    // There is no else branch. An unavailable UNKNOWN or INCOMPLETE activity emits
                    // no children.
                    if (isAvailable) {
                        ActivityIconPlusText(
                            painter = painterResource(R.drawable.attendee_journey_activity_available_status_icon),
                            iconColor = incompleteStatusColor,
                            textColor = incompleteStatusColor,
                            fontSize = fontDimensionResource(R.dimen.attendee_journey_activity_status_icon_font),
                            text = incompleteStatusLabel
                        )
                    }
                }

                ActivityStatus.SKIPPED -> {
                    ActivityIconPlusText(
                        painter = painterResource(R.drawable.attendee_journey_activity_skipped_status_icon),
                        iconColor = skippedStatusColor,
                        textColor = skippedStatusColor,
                        fontSize = fontDimensionResource(R.dimen.attendee_journey_activity_status_icon_font),
                        text = skippedStatusLabel,
                    )
                }

                ActivityStatus.COMPLETED -> {
                    ActivityIconPlusText(
                        painter = painterResource(R.drawable.attendee_journey_activity_completed_status_icon),
                        iconColor = completedStatusColor,
                        textColor = completedStatusColor,
                        fontSize = fontDimensionResource(R.dimen.attendee_journey_activity_status_icon_font),
                        text = completedStatusLabel,
                    )
                }
            }
        }
    }
}

/**
 * Emits two children with no container of its own, so the caller's layout arranges them; here that
 * is the indicator's Row, which centers them vertically. The label is also used as the icon's
 * contentDescription, so it is announced for the icon as well.
 */
@Composable
fun ActivityIconPlusText(
    painter: Painter,
    iconColor: Color,
    textColor: Color,
    fontSize: TextUnit,
    text: String,
) {
    Icon(
        painter = painter,
        contentDescription = text,
        // Collapses the icon to zero size when measured with an unbounded height
        modifier = Modifier.layout { measurable, constraints ->
            if (constraints.maxHeight == Constraints.Infinity) {
                // Reports a zero size and places nothing, which is what the intrinsic-height query
                // sees.
                layout(0, 0) {}
            } else {
                // Under a bounded height the icon is measured with the incoming constraints
                // unchanged, so its height cannot exceed the row's height.
                val placeable = measurable.measure(constraints)
                // The modifier reports exactly the measured size and places the content at the
                // origin, leaving its normal size intact.
                layout(placeable.width, placeable.height) {
                    placeable.place(0, 0)
                }
            }
        },
        tint = iconColor,
    )

    // The padding applies on all four sides, which keeps space between the icon and the label.
    Text(
        text = text,
        modifier = Modifier.padding(dimensionResource(R.dimen.discover_padding_smaller)),
        color = textColor,
        fontSize = fontSize,
    )
}

/**
 * None of the previews pass isAvailable, so it stays false. That is why no preview shows the
 * available INCOMPLETE state.
 */
@Preview
@Composable
fun AttendeeJourneyActivityIndicatorCompletedPreview() {
    DiscoverScreenTheme {
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.COMPLETED,
            isExpired = false,
            completedStatusColor = Color.Green,
            completedStatusLabel = "Completed",
            incompleteStatusColor = Color.Yellow,
            incompleteStatusLabel = "Incomplete",
            skippedStatusColor = Color.Gray,
            skippedStatusLabel = "Skipped",
            expiredStatusColor = Color.Red,
            expiredStatusLabel = "Expired",
        )
    }
}

@Preview
@Composable
fun AttendeeJourneyActivityIndicatorSkippedPreview() {
    DiscoverScreenTheme {
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.SKIPPED,
            isExpired = false,
            completedStatusColor = Color.Green,
            completedStatusLabel = "Completed",
            incompleteStatusColor = Color.Yellow,
            incompleteStatusLabel = "Incomplete",
            skippedStatusColor = Color.Gray,
            skippedStatusLabel = "Skipped",
            expiredStatusColor = Color.Red,
            expiredStatusLabel = "Expired",
        )
    }
}

@Preview
@Composable
fun AttendeeJourneyActivityIndicatorExpiredPreview() {
    DiscoverScreenTheme {
        // The status is INCOMPLETE, but isExpired is true, so the expired icon and label in red
        // are rendered instead.
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.INCOMPLETE,
            isExpired = true,
            completedStatusColor = Color.Green,
            completedStatusLabel = "Completed",
            incompleteStatusColor = Color.Yellow,
            incompleteStatusLabel = "Incomplete",
            skippedStatusColor = Color.Gray,
            skippedStatusLabel = "Skipped",
            expiredStatusColor = Color.Red,
            expiredStatusLabel = "Expired",
        )
    }
}
