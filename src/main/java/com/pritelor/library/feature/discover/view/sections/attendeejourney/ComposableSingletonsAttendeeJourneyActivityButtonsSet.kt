/*
 * Holds four fixed composable lambdas that each render AttendeeJourneyActivityButtonSet. All four
 * share the same labels, colors, empty URL strings and do-nothing click handler, and differ only
 * in activity status and the undo flag. Because they are vals on an object, each lambda is built
 * once and the same instance is handed to every caller. They share no state, and each invocation
 * composes independently, so they can be used in any order.
 */
package com.pritelor.library.feature.discover.view.sections.attendeejourney

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus

/**
 * A singleton holder for managing stateless, reusable Composable lambdas for AttendeeJourneyActivityButtonSet.
 */
internal object ComposableSingletonsAttendeeJourneyActivityButtonsSet {
    
    /**
     * Composes the button set for a SKIPPED activity with undo disabled. Both URL arguments are
     * empty strings, so nothing here supplies a destination for the mark-complete or skip actions.
     */
    internal val lambdaSkipped: @Composable () -> Unit = {
        AttendeeJourneyActivityButtonSet(
            modifier = Modifier,
            activityStatus = ActivityStatus.SKIPPED,
            markCompleteButtonUrl = "",
            skipActivityButtonUrl = "",
            markCompleteButtonColor = Color.Blue,
            markCompleteButtonTextColor = Color.White,
            markCompleteButtonDisabledColor = Color.LightGray,
            markCompleteButtonText = "Mark Complete",
            skipButtonColor = Color.Black,
            skipButtonTextColor = Color.White,
            skipButtonDisabledColor = Color.LightGray,
            skipButtonText = "Skip",
            undoButtonColor = Color.Black,
            undoButtonTextColor = Color.White,
            undoButtonDisabledColor = Color.LightGray,
            undoButtonText = "Undo completion",
            undoEnabled = false,
            onClick = remember { { _, _ -> } },
        )
    }

    /**
     * Takes the same arguments as lambdaSkipped except that the status is COMPLETED. undoEnabled
     * stays false, so this instance pairs a completed activity with the undo flag off.
     */
    internal val lambdaCompleted: @Composable () -> Unit = {
        AttendeeJourneyActivityButtonSet(
            modifier = Modifier,
            activityStatus = ActivityStatus.COMPLETED,
            markCompleteButtonUrl = "",
            skipActivityButtonUrl = "",
            markCompleteButtonColor = Color.Blue,
            markCompleteButtonTextColor = Color.White,
            markCompleteButtonDisabledColor = Color.LightGray,
            markCompleteButtonText = "Mark Complete",
            skipButtonColor = Color.Black,
            skipButtonTextColor = Color.White,
            skipButtonDisabledColor = Color.LightGray,
            skipButtonText = "Skip",
            undoButtonColor = Color.Black,
            undoButtonTextColor = Color.White,
            undoButtonDisabledColor = Color.LightGray,
            undoButtonText = "Undo completion",
            undoEnabled = false,
            onClick = remember { { _, _ -> } },
        )
    }

    /**
     * Passes the INCOMPLETE status with undoEnabled set to false. It matches
     * lambdaIncompleteWithFlag argument for argument except for that flag, so comparing the two
     * shows what the flag alone changes.
     */
    internal val lambdaIncomplete: @Composable () -> Unit = {
        AttendeeJourneyActivityButtonSet(
            modifier = Modifier,
            activityStatus = ActivityStatus.INCOMPLETE,
            markCompleteButtonUrl = "",
            skipActivityButtonUrl = "",
            markCompleteButtonColor = Color.Blue,
            markCompleteButtonTextColor = Color.White,
            markCompleteButtonDisabledColor = Color.LightGray,
            markCompleteButtonText = "Mark Complete",
            skipButtonColor = Color.Black,
            skipButtonTextColor = Color.White,
            skipButtonDisabledColor = Color.LightGray,
            skipButtonText = "Skip",
            undoButtonColor = Color.Black,
            undoButtonTextColor = Color.White,
            undoButtonDisabledColor = Color.LightGray,
            undoButtonText = "Undo completion",
            undoEnabled = false,
            onClick = remember { { _, _ -> } },
        )
    }

    /**
     * The only lambda here that passes undoEnabled = true, and it does so with the INCOMPLETE
     * status. The onClick handler is wrapped in remember, so the same no-op two-argument lambda is
     * kept across recompositions instead of a new instance being passed on each one.
     */
    internal val lambdaIncompleteWithFlag: @Composable () -> Unit = {
        AttendeeJourneyActivityButtonSet(
            modifier = Modifier,
            activityStatus = ActivityStatus.INCOMPLETE,
            markCompleteButtonUrl = "",
            skipActivityButtonUrl = "",
            markCompleteButtonColor = Color.Blue,
            markCompleteButtonTextColor = Color.White,
            markCompleteButtonDisabledColor = Color.LightGray,
            markCompleteButtonText = "Mark Complete",
            skipButtonColor = Color.Black,
            skipButtonTextColor = Color.White,
            skipButtonDisabledColor = Color.LightGray,
            skipButtonText = "Skip",
            undoButtonColor = Color.Black,
            undoButtonTextColor = Color.White,
            undoButtonDisabledColor = Color.LightGray,
            undoButtonText = "Undo completion",
            undoEnabled = true,
            onClick = remember { { _, _ -> } },
        )
    }
}
