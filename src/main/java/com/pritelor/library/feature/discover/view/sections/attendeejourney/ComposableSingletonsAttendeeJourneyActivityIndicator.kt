/*
 * Holds three fixed composable lambdas that each render AttendeeJourneyActivityIndicator with one
 * shared set of status labels and colors, changing only the activity status and the expired flag.
 * Because they are defined once as object vals, the same lambda instance is reused wherever it is
 * referenced.
 */
package com.pritelor.library.feature.discover.view.sections.attendeejourney

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus

/**
 * A singleton holder for managing stateless, reusable Composable lambdas for AttendeeJourneyActivityIndicator.
 */
internal object ComposableSingletonsAttendeeJourneyActivityIndicator {
    
    /**
     * Uses the COMPLETED status with isExpired set to false. Every label and color argument is
     * identical across the three lambdas, and only the expired color is set to red.
     */
    internal val lambdaCompleted: @Composable () -> Unit = {
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.COMPLETED,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Black,
            skippedStatusLabel = "Skipped",
            skippedStatusColor = Color.Black,
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            isExpired = false,
        )
    }

    /**
     * The only variant with isExpired set to true, paired with the INCOMPLETE status. It therefore
     * supplies both the incomplete and the expired label and color while flagging the activity as
     * expired.
     */
    internal val lambdaIncomplete: @Composable () -> Unit = {
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.INCOMPLETE,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Black,
            skippedStatusLabel = "Skipped",
            skippedStatusColor = Color.Black,
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            isExpired = true,
        )
    }

    /**
     * Uses the SKIPPED status with isExpired set to false and is otherwise identical to
     * lambdaCompleted.
     */
    internal val lambdaSkipped: @Composable () -> Unit = {
        AttendeeJourneyActivityIndicator(
            activityStatus = ActivityStatus.SKIPPED,
            incompleteStatusLabel = "Available",
            incompleteStatusColor = Color.Black,
            completedStatusLabel = "Completed",
            completedStatusColor = Color.Black,
            skippedStatusLabel = "Skipped",
            skippedStatusColor = Color.Black,
            expiredStatusLabel = "Expired",
            expiredStatusColor = Color.Red,
            isExpired = false,
        )
    }
}
