/*
 * Reads the user's points, rank and player count from JSON, leaving each null when its key is
 * absent; the empty constructor gives all three null.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * The user's standing in the game: points, rank and number of players (null while unknown).
 */
public class GameUserGlobalStats {

    private final Integer mPoints;
    private final Integer mRank;
    private final Integer mTotalPlayers;

    public GameUserGlobalStats() {
        this(new JSONObject());
    }

    public GameUserGlobalStats(JSONObject json) {
        // has decides presence, so a present value that is not a number becomes 0 through optInt
        // rather than null.
        mPoints = json.has("points") ? json.optInt("points") : null;
        mRank = json.has("rank") ? json.optInt("rank") : null;
        mTotalPlayers = json.has("total_players") ? json.optInt("total_players") : null;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Integer getRank() {
        return mRank;
    }

    public Integer getTotalPlayers() {
        return mTotalPlayers;
    }
}
