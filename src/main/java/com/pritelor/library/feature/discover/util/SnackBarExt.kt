package com.pritelor.library.feature.discover.util

import android.content.Context
import com.galnevel.cestech.R
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.semantics.attendeejourney.AttendeeJourneySemantics
import com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar.SnackBarData

/**
 * The snackbar text after a status change, an undo ([showUndoLabel]) included: the title of the
 * status the activity now has; null for a status with no title.
 */
fun ActivityStatus.toastMessage(
    showUndoLabel: Boolean,
    attendeeJourneySemantics: AttendeeJourneySemantics,
): String? = when (this) {
    ActivityStatus.COMPLETED -> attendeeJourneySemantics.completedStatusTitle()
    ActivityStatus.SKIPPED -> attendeeJourneySemantics.skippedStatusTitle()
    ActivityStatus.INCOMPLETE -> attendeeJourneySemantics.incompleteStatusTitle()
    ActivityStatus.UNKNOWN -> null
}

/**
 * The snackbar's action: "Undo" for a change the attendee made, none for an undo itself.
 */
fun SnackBarData.setUndoActionLabel(context: Context): String? =
    if (undo) null else context.getString(R.string.SEMANTICS_discover_attendee_journey_undo_complete_button_title)
