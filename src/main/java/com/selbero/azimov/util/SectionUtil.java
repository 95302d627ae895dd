package com.selbero.azimov.util;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Helpers of the detail screen sections.
 */
public final class SectionUtil {

    private SectionUtil() {
    }

    /**
     * Whether the object is the attendee who is signed in, i.e. the section is on their own page.
     */
    public static boolean isAttendeeSignedInUser(DataObject dataObject) {
        return AttendeeApi.getInstance().isLoggedIn() && AttendeeApi.getInstance().isCurrentAttendee(dataObject);
    }
}
