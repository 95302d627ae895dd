/*
 * Acts as a gate in the LocationHandler chain that diverts events to a FallbackHandler when
 * movement history has gone stale. The sample and location callbacks do nothing.
 */
package com.ralrelix.sdk.tracking;

import com.ralrelix.sdk.pipeline.FallbackHandler;
import com.ralrelix.sdk.logging.DebugLogger;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.events.LocationEvent;

import java.util.List;

public final class FallbackDecider implements LocationHandler {
    public static final DebugLogger logger = new DebugLogger(FallbackDecider.class.getName());
    public final MovementHistory tracker;
    public final FallbackHandler fallback;

    public FallbackDecider(MovementHistory tracker, FallbackHandler fallback) {
        this.tracker = tracker;
        this.fallback = fallback;
    }

    @Override
    public final void onSample(LocationEvent sample) {
    }

    @Override
    public final void onLocation(LocationEvent sample) {
    }

    // Hands the event to the fallback once the latest sample is older than 30 minutes.
    @Override
    public final boolean isAllowed(LocationEvent sample, List<Constraint> allowances) {
        boolean allowed = true;
        MovementHistory history = this.tracker;
        long ageOfLatest = history.ageOfLatest();
        // The test is strictly greater, so an age of exactly 1800000 ms is still allowed. While
        // only the seed sample (timestamp 0) is held, the age equals clock.now().
        if (ageOfLatest > 1800000L) {
            history = this.tracker;
            long ageOfLatestSeconds = history.ageOfLatest() / (long) 1000;
            logger.getClass();
            FallbackHandler handler = this.fallback;
            // The fallback receives the same sample and constraint list. The method then returns
            // false, so the event is not allowed along the normal path.
            handler.handle(sample, allowances);
            return false;
        } else {
            return allowed;
        }
    }
}
