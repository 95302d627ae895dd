/*
 * A screen view of kind details, carrying only the Nav's properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.pojo.Nav;

public class DetailsScreenView extends ScreenView {

    public DetailsScreenView(Nav nav) {
        super("details", nav);
    }
}
