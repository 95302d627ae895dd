/*
 * Carries the new list of game sections to bus subscribers; the list is passed on as given, not
 * copied.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event: the game's data changed.
 */
public class OnGameTabsUpdated {

    private final ArrayList<GameTab> mValue;

    public OnGameTabsUpdated(ArrayList<GameTab> value) {
        mValue = value;
    }

    public ArrayList<GameTab> getGameTabs() {
        return mValue;
    }
}
