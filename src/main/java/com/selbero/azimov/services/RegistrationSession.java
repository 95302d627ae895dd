package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * Session registration of the attendee.
 */
public class RegistrationSession {

    /**
     * How a session's registration shows in a list row.
     */
    public static class RegistrationStatus {
        public String text;
        public Integer color;
        public Drawable leftDrawable;
        public Drawable rightDrawable;
    }
}
