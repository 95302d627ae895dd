package com.selbero.azimov.services;

/**
 * Access restrictions of schedule items.
 */
public class Restrictions {

    public enum EventRestrictionStatus {
        NORMAL, DISABLED
    }
}
