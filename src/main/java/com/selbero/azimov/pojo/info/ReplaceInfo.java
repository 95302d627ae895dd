package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event: show this Nav's screen in the main screen.
 */
public class ReplaceInfo {

    private final Nav mNav;
    private final boolean mAddToBackStack;

    public ReplaceInfo(Nav nav) {
        this(nav, false);
    }

    public ReplaceInfo(Nav nav, boolean addToBackStack) {
        mNav = nav;
        mAddToBackStack = addToBackStack;
    }

    public Nav getNav() {
        return mNav;
    }

    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }
}
