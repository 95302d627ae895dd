package com.selbero.azimov.model;

/**
 * The kinds of map a map region can be shown on.
 */
public enum MapType {
    gmap
}
