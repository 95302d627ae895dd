package com.selbero.azimov.pojo.info;

import com.selbero.azimov.pojo.Nav;

/**
 * Bus event: open this Nav's screen in a NavActivity of its own, over the activity in front.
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
