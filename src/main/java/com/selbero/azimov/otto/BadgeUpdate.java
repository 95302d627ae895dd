package com.selbero.azimov.otto;

/**
 * Bus event: the badge (unread counts) should be refreshed.
 */
public class BadgeUpdate {
}
