package com.selbero.azimov.model;

/**
 * An attendee invited to a meeting, with the answer they gave (null: none yet).
 */
public class MeetingAttendee {

    private final long mAttendeeSerial;
    private final String mStatus;

    public MeetingAttendee(long attendeeSerial, String status) {
        mAttendeeSerial = attendeeSerial;
        mStatus = status;
    }

    public long getAttendeeSerial() {
        return mAttendeeSerial;
    }

    public String getStatus() {
        return mStatus;
    }
}
