/*
 * A screen view of kind settings, carrying only the Nav's properties.
 */
package com.selbero.azimov.fragments.analytics;

import com.selbero.azimov.pojo.Nav;

public class SettingsScreenView extends ScreenView {

    public SettingsScreenView(Nav nav) {
        super("settings", nav);
    }
}
