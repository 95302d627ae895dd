/*
 * Declares the three player states and allows a move between every pair of distinct states.
 * UNINITIALIZED is added with the true flag.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.models.PriritoPlayerState;
import com.pririto.sdk.engine.StateMachine;

public final class PlayerStateMachine extends StateMachine {

    public PlayerStateMachine() {
        super();

        addState(PriritoPlayerState.UNINITIALIZED, true);
        addState(PriritoPlayerState.STOPPED);
        addState(PriritoPlayerState.PLAYING);

        addTransition(PriritoPlayerState.UNINITIALIZED, PriritoPlayerState.STOPPED);
        addTransition(PriritoPlayerState.UNINITIALIZED, PriritoPlayerState.PLAYING);

        addTransition(PriritoPlayerState.STOPPED, PriritoPlayerState.PLAYING);
        addTransition(PriritoPlayerState.STOPPED, PriritoPlayerState.UNINITIALIZED);

        addTransition(PriritoPlayerState.PLAYING, PriritoPlayerState.STOPPED);
        addTransition(PriritoPlayerState.PLAYING, PriritoPlayerState.UNINITIALIZED);

        // Runs after all states and transitions are added, so it sees the complete graph.
        initialize();
    }
}
