package com.pritelor.library.feature.meetings.semantics

import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.Settings

/**
 * Texts of meeting rows.
 */
open class MeetingsSemantics {
    /** The label shown on each meeting row. */
    open val meetingItemLabel: String
        get() = Settings.requireString("SEMANTICS_meetings_item_label", R.string.SEMANTICS_meetings_item_label)
}
