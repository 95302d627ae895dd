package com.pririto.sdk.api.models;

/**
 * The state enum signifies the states of the player received by the player listeners.
 */
public enum PriritoPlayerState {
    /**
     * Order is UNINITIALIZED, STOPPED, PLAYING, so ordinal() and compareTo depend on it;
     * reordering changes them.
     */
    UNINITIALIZED, STOPPED, PLAYING
}
