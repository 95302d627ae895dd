/*
 * Implements SnackBarData for the activity details view. It pairs an activity's id, status and
 * undo status with an AttendeeJourneyActivityDetailsUiState rather than the container's state.
 */
package com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar

import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyActivityDetailsUiState

/**
 * Unlike the container variant, it carries no title or maxVisibleCount, and undo defaults to
 * false.
 */
data class AttendeeJourneyDetailsSnackBarData(
    override val activityId: String,
    override val activityStatus: ActivityStatus,
    override val undoActivityStatus: ActivityStatus,
    override val undo: Boolean = false,
    val attendeeJourneyUiState: AttendeeJourneyActivityDetailsUiState,
) : SnackBarData
