package com.pritelor.library.feature.meetings.util

import com.selbero.azimov.model.Meeting

/**
 * Links meetings of the new sources to the legacy meeting detail screen.
 */
object LegacyMeetingUtils {
    /**
     * The detail path of the meeting with this original id, or null when it isn't stored.
     * Reads the user database, so call it off the main thread.
     */
    fun meetingUri(originalId: String): String? {
        val serial = Meeting.getSerial_from_originalSerial(originalId)
        if (serial <= 0) return null
        return "${Meeting(serial).navPath}?serial=$serial"
    }
}
