package com.selbero.azimov.interfaces;

/**
 * A row of the favorites list.
 */
public interface FavoriteListItem {
}
