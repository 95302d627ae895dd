package com.selbero.azimov.game;

/**
 * Bus event: the game's data changed.
 */
public class OnGameTabUpdated {

    private final GameTab mValue;

    public OnGameTabUpdated(GameTab value) {
        mValue = value;
    }

    public GameTab getGameTab() {
        return mValue;
    }
}
