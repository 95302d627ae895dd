package com.selbero.azimov.interfaces;

/**
 * A list adapter of meetings.
 */
public interface MeetingAdapter {
}
