package com.selbero.azimov.game;

import androidx.fragment.app.Fragment;

/**
 * A section of the game screen: its title and the screen that shows it.
 */
public abstract class GameTab {

    private final String mTitle;

    protected GameTab(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public abstract Fragment createFragment();
}
