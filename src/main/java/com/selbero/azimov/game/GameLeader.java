/*
 * Reads one leaderboard row from JSON; a null object gives rank 0, an empty name and 0 points, and
 * absent keys give the same values through optInt and optString.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the leaderboard: rank, name and points.
 */
public class GameLeader {

    private final int mRank;
    private final String mName;
    private final int mPoints;

    public GameLeader(JSONObject json) {
        mRank = json == null ? 0 : json.optInt("rank");
        mName = json == null ? "" : json.optString("name");
        mPoints = json == null ? 0 : json.optInt("points");
    }

    public int getRank() {
        return mRank;
    }

    public String getName() {
        return mName;
    }

    public int getPoints() {
        return mPoints;
    }
}
