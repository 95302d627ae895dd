/*
 * Groups the three audio singletons a player uses and copies a stream's latency settings into
 * them. onStreamAvailable has to run before dynamic latency is checked. isDynamicLatencyEnabled
 * reads the dynamicInfo set there, and getEngineLatency uses minLatency as its lower bound.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.engine.models.event.StreamInternal;

public final class AudioComponents {
    public final AudioOutputManager audioOutputManager;
    public final DynamicLatencyManager dynamicLatencyManager;
    public final LatencyManager latencyManager;

    public AudioComponents() {
        audioOutputManager = AudioOutputManager.getInstance();
        dynamicLatencyManager = DynamicLatencyManager.getInstance();
        latencyManager = LatencyManager.getInstance();
    }

    public DynamicLatencyManager getDynamicLatencyManager() {
        return dynamicLatencyManager;
    }

    public LatencyManager getLatencyManager() {
        return latencyManager;
    }

    /**
     * Takes the latency settings of the stream about to play.
     */
    public void onStreamAvailable(StreamInternal stream) {
        dynamicLatencyManager.dynamicInfo = stream.getDynamicLatency();
        latencyManager.minLatency = stream.getMinLatency();
    }

    /**
     * Stops the dynamic latency calculations if they run.
     */
    public void destroy() {
        // The stop runs only while calculations are on, so destroy does not switch the engine's
        // TDE off or unregister its callback when nothing was started.
        if (dynamicLatencyManager.isDynamicLatencyOn()) {
            dynamicLatencyManager.stopDynamicLatency();
        }
    }
}
