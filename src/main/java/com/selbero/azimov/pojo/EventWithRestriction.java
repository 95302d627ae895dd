package com.selbero.azimov.pojo;

/**
 * A schedule item that may be open to some users only: its access restriction, as the schedule
 * database holds it (a JSON array or object of role names, or a comma-separated list; empty for
 * none).
 */
public interface EventWithRestriction {

    String getAccessRestriction();
}
