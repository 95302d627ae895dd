package com.selbero.azimov.game;

/**
 * A code the user found (typed or scanned) counts as the game's code action.
 */
public class GameCodeHelper {

    public void addCode(String code) {
        GameApi.getInstance().triggerAction(GameActionType.CODE, "code", code);
    }
}
