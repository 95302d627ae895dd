package com.selbero.azimov.factories;

/**
 * Makes the tiles of a profile screen.
 */
public interface ProfileTileFactory {
}
