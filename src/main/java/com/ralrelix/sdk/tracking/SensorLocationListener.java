/*
 * Turns a sensor's time estimate for each incoming event into milliseconds and hands it to a
 * duration listener. Both sample and location events take the same path, and no event is ever
 * blocked.
 */
package com.ralrelix.sdk.tracking;

import com.ralrelix.sdk.estimation.TimeEstimator;
import com.ralrelix.sdk.logging.DebugLogger;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationSink;
import com.ralrelix.sdk.sensor.LocationSensor;
import com.ralrelix.sdk.pipeline.DurationSink;
import com.ralrelix.sdk.events.LocationEvent;

import java.util.List;

public final class SensorLocationListener implements LocationHandler {
    public static final DebugLogger logger = new DebugLogger(SensorLocationListener.class.getName());
    public final LocationSensor sensor;
    public LocationSink listener;

    public SensorLocationListener(LocationSensor sensor) {
        this.sensor = sensor;
    }

    public final void setListener(LocationSink sink) {
        this.listener = sink;
    }

    @Override
    public final void onSample(LocationEvent sample) {
        // The sensor must also implement TimeEstimator, or this cast throws.
        long estimateSeconds = ((TimeEstimator) this.sensor).estimateSeconds(sample);
        long milliseconds = estimateSeconds * 1000;
        // Only positive estimates are forwarded. Zero or negative ones are dropped. Example: 12 s
        // becomes 12000 ms.
        if (milliseconds > 0L) {
            // The listener must be set through setListener and be a DurationSink.
            DurationSink sink = (DurationSink) this.listener;
            sink.accept(milliseconds);
            long seconds = milliseconds / 1000L;
            logger.getClass();
        }

    }

    @Override
    public final void onLocation(LocationEvent sample) {
        this.onSample(sample);
    }

    @Override
    public final boolean isAllowed(LocationEvent sample, List<Constraint> allowances) {
        return true;
    }


}
