/*
 * Location handler that asks its throttle target to slow sampling by a factor of 1.5 on each event
 * during local night hours. It skips this while the battery sensor reports charging at a level of
 * exactly 1.0. The hour comes from the injected Clock's time and time zone. setThrottleTarget must
 * be given a DurationSink before any event that reaches the throttle call. isApplicable accepts
 * every event, and complete does nothing.
 */
package com.ralrelix.sdk.power;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.pipeline.DurationSink;
import com.ralrelix.sdk.sampling.Constraint;
import com.ralrelix.sdk.sampling.LocationHandler;
import com.ralrelix.sdk.sampling.LocationSink;
import com.ralrelix.sdk.sensors.BatterySensor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Slows down sampling at night (between 10pm and 6am) unless the phone is charging with a full battery.
 */
public final class BatteryThrottleRule implements LocationHandler {
    private final BatterySensor batterySensor;
    private final Clock clock;
    private LocationSink throttleTarget;

    public BatteryThrottleRule(Clock clock, BatterySensor batterySensor) {
        this.clock = clock;
        this.batterySensor = batterySensor;
    }

    @Override
    public final void handle(Event2 event) {
        // The equality is exact, so a phone charging at a level of 0.99 is still throttled.
        if (batterySensor.isCharging() && batterySensor.getBatteryLevel() == 1.0f) {
            return;
        }

        Calendar calendar = new GregorianCalendar(clock.getTimeZone());
        calendar.setTimeInMillis(clock.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 21 count as day; at 22:00 or at 05:59 the method goes on to throttle.
        if (hour < 22 && hour >= 6) {
            return;
        }

        //If it's night and the phone is not both charging and full
        ((DurationSink) throttleTarget).throttle(1.5D);
    }

    @Override
    public final boolean isApplicable(Event2 snapshot, List<Constraint> constraints) {
        return true;
    }

    @Override
    public final void complete(Event2 result) {
    }

    public final void setThrottleTarget(LocationSink throttleTarget) {
        this.throttleTarget = throttleTarget;
    }
}
