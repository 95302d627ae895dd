package com.selbero.azimov.interfaces;

/**
 * Gives the favorite icons.
 */
public interface IFavoriteIconFactory {
}
