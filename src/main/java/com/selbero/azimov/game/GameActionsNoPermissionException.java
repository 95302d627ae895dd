package com.selbero.azimov.game;

/**
 * The signed-in user may not take part in the game.
 */
public class GameActionsNoPermissionException extends Exception {
}
