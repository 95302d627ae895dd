/*
 * A screen view of kind external_web, carrying only the Nav's properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.pojo.Nav;

public class ExternalWebScreenView extends ScreenView {

    public ExternalWebScreenView(Nav nav) {
        super("external_web", nav);
    }
}
