/*
 * Implements SnackBarData for the container view. It pairs an activity's id, status and undo
 * status with its title, the container's AttendeeJourneyUiState and a required maxVisibleCount.
 */
package com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar

import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState

/**
 * Only undo has a default (false), so every other property must be passed in.
 */
data class AttendeeJourneyContainerSnackBarData(
    override val activityId: String,
    override val activityStatus: ActivityStatus,
    override val undoActivityStatus: ActivityStatus,
    override val undo: Boolean = false,
    val activityTitle: String,
    val attendeeJourneyUiState: AttendeeJourneyUiState,
    val maxVisibleCount: Int,
) : SnackBarData
