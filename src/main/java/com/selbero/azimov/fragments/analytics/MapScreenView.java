/*
 * A screen view of kind map, carrying only the Nav's properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.pojo.Nav;

public class MapScreenView extends ScreenView {

    public MapScreenView(Nav nav) {
        super("map", nav);
    }
}
