package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * Styles a screen's top bar (the bar above the map with the region title) in the event's colours.
 */
public final class TopBarUtil {

    private TopBarUtil() {
    }

    public static void styleTopBar(View topBar) {
        if (topBar == null) {
            return;
        }
        topBar.setBackgroundColor(Theme.getColor(Controller.getContext(), R.color.topbar_bgColor));
    }
}
