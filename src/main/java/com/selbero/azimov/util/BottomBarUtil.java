/*
 * Gives the view with the id under root only when it is a BottomBarView; a null root, a missing
 * view or another type gives null.
 */
package com.selbero.azimov.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

/**
 * Finds a screen's bottom bar.
 */
public final class BottomBarUtil {

    private BottomBarUtil() {
    }

    public static BottomBarView getBottomBar(View root, int id) {
        final View bar = root == null ? null : root.findViewById(id);
        return bar instanceof BottomBarView ? (BottomBarView) bar : null;
    }
}
