package com.selbero.azimov.view;

import android.content.Context;

/**
 * A choice row of the settings screen's attendance section (in person / at home): shown like a
 * settings row, its switch picks the choice.
 */
public class SettingsItemHybridView extends SettingsItemView {

    public SettingsItemHybridView(Context context) {
        super(context);
    }
}
