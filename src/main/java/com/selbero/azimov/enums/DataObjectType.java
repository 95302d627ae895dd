package com.selbero.azimov.enums;

/**
 * The kinds of data objects; each name is its schedule-database table.
 */
public enum DataObjectType {
    EVENT, ATTENDEE, VENUE, INDEX
}
