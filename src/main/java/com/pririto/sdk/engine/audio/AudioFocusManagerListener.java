package com.pririto.sdk.engine.audio;

/**
 * a Listener to receive focus state
 */
public interface AudioFocusManagerListener {
    /**
     * Provide an indication as to whether audio focus has been given to the library, and,
     * if not, notify the application for how long (transient or permanent)
     *
     * @param newState new focus state
     */
    void onAudioFocusChanged(AudioFocusManager.FocusStatus newState);
}
