/*
 * Carries the new leaderboard rows to bus subscribers such as the leaderboard screen; the list is
 * passed on as given.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event: the game's data changed.
 */
public class OnLeaderboardUpdated {

    private final ArrayList<GameLeader> mValue;

    public OnLeaderboardUpdated(ArrayList<GameLeader> value) {
        mValue = value;
    }

    public ArrayList<GameLeader> getLeaders() {
        return mValue;
    }
}
