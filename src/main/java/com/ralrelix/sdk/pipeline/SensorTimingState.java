/*
 * Holds mutable timing data for a sensor as public fields: a Clock, the first and last timestamps
 * and a sample count. All three numbers start at zero.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.util.Clock;

public final class SensorTimingState {
    public static final ComponentLogger logger = new ComponentLogger(SensorTimingState.class.getName());
    public final Clock sensorSettings;
    public long lastTimestamp;
    public long sampleCount;
    public long firstTimestamp;

    public SensorTimingState(final Clock sensorSettings) {
        this.lastTimestamp = 0L;
        this.sampleCount = 0L;
        this.sensorSettings = sensorSettings;
    }
}
