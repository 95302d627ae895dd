package com.selbero.azimov.services;

/**
 * A messaging setting of the signed-in attendee, kept in the user data under its key.
 */
public enum AttendeeSetting {
    DIRECT_MESSAGE("allow_instant"),
    EMAIL("allow_email");

    private final String mUserDataKey;

    AttendeeSetting(String userDataKey) {
        mUserDataKey = userDataKey;
    }

    public String getUserDataKey() {
        return mUserDataKey;
    }
}
