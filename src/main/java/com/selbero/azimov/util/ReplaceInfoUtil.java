package com.selbero.azimov.util;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;

/**
 * Opens a screen: posts it over the bus to the activity in front (DualPanelActivity or NavActivity),
 * which opens it in a NavActivity of its own.
 */
public final class ReplaceInfoUtil {

    private ReplaceInfoUtil() {
    }

    public static void post(Nav nav) {
        post(nav, false);
    }

    /** The screen is opened on top of the current one, which back returns to. */
    public static void post(Nav nav, boolean addToBackStack) {
        BusProvider.post(new ReplaceInfo(nav, addToBackStack));
    }

    public static void post(DataObject object) {
        post(new Nav(object));
    }
}
