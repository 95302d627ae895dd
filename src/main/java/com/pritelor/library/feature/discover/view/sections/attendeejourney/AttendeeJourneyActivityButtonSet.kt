/*
 * Chooses an activity's status buttons from its status and expiry, and draws them through the
 * private StatusButton in a Row with 8dp between buttons. Each callback gets the target status
 * paired with the current one, and the activity id paired with its title, so the caller can apply
 * the change and also knows the status to revert to. In the DETAILS layout the buttons share the
 * row's width equally; in CARD each takes its own width.
 */
package com.pritelor.library.feature.discover.view.sections.attendeejourney

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.view.attendeejourney.ButtonLayout

/**
 * An activity's status buttons: Complete and Skip while it is open, Undo once completed or skipped,
 * none once expired. A tap reports (new status, status to undo to) and (activity id, title).
 */
@Composable
fun AttendeeJourneyActivityButtonSet(
    modifier: Modifier = Modifier,
    status: ActivityStatus,
    activityId: String,
    activityTitle: String,
    completeButtonBackgroundColor: Color,
    completeButtonTextColor: Color,
    completeButtonBorderColor: Color,
    completeButtonTitle: String,
    skipButtonTextColor: Color,
    skipButtonBackgroundColor: Color,
    skipButtonBorderColor: Color,
    skipButtonTitle: String,
    undoCompleteButtonTextColor: Color,
    undoCompleteButtonBackgroundColor: Color,
    undoCompleteButtonBorderColor: Color,
    undoCompleteButtonTitle: String,
    isExpired: Boolean,
    buttonLayout: ButtonLayout = ButtonLayout.CARD,
    onActivityStatusClick: (Pair<ActivityStatus, ActivityStatus>, Pair<String, String>) -> Unit,
) {
    // An expired activity returns before the Row is composed, so nothing is drawn whatever its
    // status.
    if (isExpired) return
    val ids = activityId to activityTitle
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        when (status) {
            // Undo always targets INCOMPLETE, and the second value is the status being left. A
            // SKIPPED activity, for example, reports (INCOMPLETE, SKIPPED).
            ActivityStatus.COMPLETED, ActivityStatus.SKIPPED ->
                StatusButton(buttonLayout, undoCompleteButtonTitle, undoCompleteButtonTextColor, undoCompleteButtonBackgroundColor, undoCompleteButtonBorderColor) {
                    onActivityStatusClick(ActivityStatus.INCOMPLETE to status, ids)
                }
            // UNKNOWN is handled like INCOMPLETE, so it also gets Complete and Skip. Complete on
            // an INCOMPLETE activity reports (COMPLETED, INCOMPLETE).
            ActivityStatus.INCOMPLETE, ActivityStatus.UNKNOWN -> {
                StatusButton(buttonLayout, completeButtonTitle, completeButtonTextColor, completeButtonBackgroundColor, completeButtonBorderColor) {
                    onActivityStatusClick(ActivityStatus.COMPLETED to status, ids)
                }
                StatusButton(buttonLayout, skipButtonTitle, skipButtonTextColor, skipButtonBackgroundColor, skipButtonBorderColor) {
                    onActivityStatusClick(ActivityStatus.SKIPPED to status, ids)
                }
            }
        }
    }
}

/**
 * Needs RowScope for weight. The border is always 1dp wide in the given colour.
 */
@Composable
private fun RowScope.StatusButton(
    buttonLayout: ButtonLayout,
    title: String,
    textColor: Color,
    backgroundColor: Color,
    borderColor: Color,
    onClick: () -> Unit,
) {
    // The text colour is set both as the button's content colour and directly on the Text below.
    Button(
        modifier = if (buttonLayout == ButtonLayout.DETAILS) Modifier.weight(1f) else Modifier,
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(backgroundColor = backgroundColor, contentColor = textColor),
        border = BorderStroke(1.dp, borderColor),
    ) {
        Text(text = title, color = textColor)
    }
}
