/*
 * Carries the user's new game standing to bus subscribers; the object is passed on as given.
 */
package com.selbero.azimov.game;

/**
 * Bus event: the game's data changed.
 */
public class OnGameUserGlobalStatsChanged {

    private final GameUserGlobalStats mValue;

    public OnGameUserGlobalStatsChanged(GameUserGlobalStats value) {
        mValue = value;
    }

    public GameUserGlobalStats getGameUserGlobalStats() {
        return mValue;
    }
}
