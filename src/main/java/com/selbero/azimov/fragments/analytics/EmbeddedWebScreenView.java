/*
 * A screen view of kind embedded_web, carrying only the Nav's properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.pojo.Nav;

public class EmbeddedWebScreenView extends ScreenView {

    public EmbeddedWebScreenView(Nav nav) {
        super("embedded_web", nav);
    }
}
