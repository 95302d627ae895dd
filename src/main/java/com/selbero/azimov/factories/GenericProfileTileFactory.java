/*
 * A ProfileTileFactory implementation that declares no members of its own.
 */
package com.selbero.azimov.factories;

public class GenericProfileTileFactory implements ProfileTileFactory {
}
