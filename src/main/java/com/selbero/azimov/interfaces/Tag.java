package com.selbero.azimov.interfaces;

/**
 * An attendee tag: its serial (the tag text) and whether it is set.
 */
public interface Tag {

    String getSerial();

    boolean isActive();

    void setActive(boolean active);
}
