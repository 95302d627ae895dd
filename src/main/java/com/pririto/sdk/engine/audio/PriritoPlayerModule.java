package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.PriritoPlayer;

/**
 * Provides a means of creating a single {@link AudioPlayer} object.
 */
public class PriritoPlayerModule {
    public static volatile AudioPlayer instance;
    protected static final Object lock = new Object();

    /**
     * Destroy the current instance of the {@link PriritoPlayer}, pausing it first if it is playing.
     */
    public static void destroyInstance() {
        // The player is paused before destroy when playing, and the reference is cleared so the
        // next getInstance creates a fresh one.
        synchronized (lock) {
            if (instance != null) {
                if (instance.isPlaying()) {
                    instance.pause();
                }
                instance.destroy();
                instance = null;
            }
        }
    }

    /**
     * Returns a reference to the current instance of the library. If an instance
     * is not currently available, a new one will be created and returned.
     *
     * @return the Pririto player instance (when created)
     */
    public static PriritoPlayer getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new AudioPlayer();
            }
            return instance;
        }
    }

    /**
     * Returns a reference to the current instance of the library. If an instance
     * is not currently available, a new one will be created and returned.
     *
     * @param venueId the ID of the Pririto venue to which the library should connect
     * @return the Pririto player instance (when created)
     */
    public static PriritoPlayer getInstance(String venueId) {
        synchronized (lock) {
            if (instance == null) {
                // The venueId applies only when a new player is created; an existing instance
                // keeps its own venue.
                AudioPlayer player = new AudioPlayer();
                player.venueId = venueId;
                instance = player;
            }
            return instance;
        }
    }
}
