package com.pririto.sdk.engine.audio;

/**
 * This is implemented by LatencyManager, which registers itself with AudioOutputManager on
 * creation.
 */
public interface AudioDeviceChangedCallback {
    /**
     * Callback used to execute operations after new audio devices have been connected
     * @param outputDevice the newly connected audio device
     */
    void audioDeviceHasChangedCallback(AudioOutputManager.OutputDevice outputDevice);
}
