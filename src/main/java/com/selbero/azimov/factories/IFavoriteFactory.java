package com.selbero.azimov.factories;

/**
 * Makes the favorite views of a list.
 */
public interface IFavoriteFactory {
}
