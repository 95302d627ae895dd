package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * Makes a game section from the server's description; sections of a kind the app does not know
 * give null.
 */
public final class GameTabFactory {

    private GameTabFactory() {
    }

    public static GameTab makeGameTab(JSONObject json) {
        if (json.has("actions")) {
            return new GameTabActions(json);
        }
        return null;
    }
}
