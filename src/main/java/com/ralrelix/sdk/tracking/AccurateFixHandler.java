/*
 * Emits a corrected sample time to its listener when movement history shows the device is settled
 * and recently fixed. Otherwise it does nothing. It takes part in the LocationHandler chain but
 * ignores onLocation and never blocks an event.
 */
package com.ralrelix.sdk.tracking;

import com.ralrelix.sdk.pipeline.DurationSink;
import com.ralrelix.sdk.logging.DebugLogger;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationSink;
import com.ralrelix.sdk.events.LocationEvent;

import java.util.List;

public final class AccurateFixHandler implements LocationHandler {
    public static final DebugLogger logger = new DebugLogger(AccurateFixHandler.class.getName());

    public final MovementHistory tracker;
    public LocationSink listener;

    public AccurateFixHandler(MovementHistory tracker) {
        this.tracker = tracker;
    }

    public final void setListener(LocationSink sink) {
        this.listener = sink;
    }

    // With two close samples and a fresh latest fix, passes on the event time minus the fix's age.
    @Override
    public final void onSample(LocationEvent sample) {
        // Thresholds: under 50 units between the two newest samples, and a latest sample younger
        // than 300000 ms (5 minutes). With only one sample, recentDistance returns Float.MAX_VALUE
        // and the check fails.
        if (tracker.recentDistance() < 50.0F && tracker.ageOfLatest() < 300000L) {
            logger.getClass();
            LocationSink sink = this.listener;
            // Example: an event at 1000 s gives 1,000,000 ms. If the latest fix is 60,000 ms old,
            // 940,000 is passed on.
            long sampleTime = sample.timeSeconds() * (long) 1000;
            long historicalSampleTime = sampleTime - this.tracker.ageOfLatest();
            ((DurationSink) sink).accept(historicalSampleTime);
        } else {
            logger.getClass();
        }

    }

    @Override
    public final void onLocation(LocationEvent sample) {
    }

    @Override
    public final boolean isAllowed(LocationEvent sample, List<Constraint> allowances) {
        return true;
    }

}
