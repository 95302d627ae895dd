package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * An action of the game as a section lists it: key, title, points, how often it counts
 * (max_uses, 0 or absent: no limit) and how often the user did it (user_data.count).
 */
public class GameAction {

    private final String mKey;
    private final String mTitle;
    private final int mPoints;
    private final Integer mMaxUses;
    private final UserData mUserData;

    public GameAction(JSONObject json) {
        mKey = json.optString("key").toLowerCase(java.util.Locale.US);
        mTitle = json.optString("title", mKey);
        mPoints = json.optInt("points");
        mMaxUses = json.has("max_uses") ? json.optInt("max_uses") : null;
        final JSONObject userData = json.optJSONObject("user_data");
        mUserData = userData != null ? new UserData(userData.optInt("count")) : null;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPoints() {
        return mPoints;
    }

    public Integer getMaxUses() {
        return mMaxUses;
    }

    public UserData getUserData() {
        return mUserData;
    }

    /** What the user did of an action. */
    public static class UserData {
        private final int mCount;

        public UserData(int count) {
            mCount = count;
        }

        public int getCount() {
            return mCount;
        }
    }
}
