package com.pririto.sdk.engine.audio;

/**
 * Listener used to send basic output state info between the Library and the Application
 */
public interface OutputDeviceStateListener {
    /**
     * Method called when the {@link AudioOutputManager} has changed state.
     * @param outputDeviceState the new state
     */
    void onStateChanged(AudioOutputManager.OutputDeviceState outputDeviceState);
}
