package com.selbero.azimov.otto;

/**
 * Bus event: the first list of a details screen scrolled to the given vertical position.
 */
public class OnDetailListScrollEvent {

    private final int mScrollY;

    public OnDetailListScrollEvent(int scrollY) {
        mScrollY = scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }
}
