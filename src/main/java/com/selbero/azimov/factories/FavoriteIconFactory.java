/*
 * An IFavoriteIconFactory implementation that declares no members of its own.
 */
package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.IFavoriteIconFactory;

public class FavoriteIconFactory implements IFavoriteIconFactory {
}
