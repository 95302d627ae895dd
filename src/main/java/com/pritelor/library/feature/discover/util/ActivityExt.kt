package com.pritelor.library.feature.discover.util

import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivity

/**
 * Whether the Discover container still lists this activity: only an activity still to be done
 * (incomplete) whose time has not run out.
 */
fun AttendeeJourneyActivity.activitiesFilter(): Boolean =
    status == ActivityStatus.INCOMPLETE && !isExpired
