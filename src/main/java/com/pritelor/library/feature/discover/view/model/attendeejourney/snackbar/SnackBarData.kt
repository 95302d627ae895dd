package com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar

import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus

/**
 * What a status change's snackbar shows and how its undo reverts the change.
 */
interface SnackBarData {
    val activityId: String
    val activityStatus: ActivityStatus
    val undoActivityStatus: ActivityStatus
    val undo: Boolean
}
