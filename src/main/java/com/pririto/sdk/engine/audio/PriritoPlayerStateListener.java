package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.models.PriritoPlayerState;

/**
 * Interface definition for a callback to be invoked when a state change has occurred in a  {@link PriritoPlayer}
 */
@Deprecated
@FunctionalInterface
public interface PriritoPlayerStateListener {

    /**
     * Method called when the {@link AudioPlayer} has changed state.
     *
     * @param state the new state
     */
    void onStateChanged(PriritoPlayerState state);
}
