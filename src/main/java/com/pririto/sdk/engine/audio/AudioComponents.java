package com.pririto.sdk.engine.audio;

public final class AudioComponents {
    public final AudioOutputManager audioOutputManager;
    public final DynamicLatencyManager dynamicLatencyManager;
    public final LatencyManager latencyManager;

    /**
     * This shares the process-wide singletons, so every AudioComponents refers to the same
     * managers.
     */
    public AudioComponents() {
        audioOutputManager = AudioOutputManager.getInstance();
        dynamicLatencyManager = DynamicLatencyManager.getInstance();
        latencyManager = LatencyManager.getInstance();
    }
}
