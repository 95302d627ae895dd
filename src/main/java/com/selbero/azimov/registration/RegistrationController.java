package com.selbero.azimov.registration;

/**
 * The attendee's session registrations held for this run; forgotten at logout.
 */
public class RegistrationController {

    private static RegistrationController sInstance;

    public static synchronized RegistrationController getInstance() {
        if (sInstance == null) sInstance = new RegistrationController();
        return sInstance;
    }

    public void clear() {
    }
}
