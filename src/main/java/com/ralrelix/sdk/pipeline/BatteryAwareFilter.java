/*
 * Gates and tunes location events by battery state, reading charging and level from the concrete
 * BatterySensorImpl behind the sensor. filter stops an event and forwards it to the fallback
 * handler only when the device is charging at exactly full level. adjust scales the attached
 * DurationSink up as the level falls below 0.6.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.location.LocationSink;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.sensors.BatterySensor;
import com.qsl.faar.service.location.sensors.impl.BatterySensorImpl;

import java.util.List;

public final class BatteryAwareFilter implements LocationHandler {
    public static final SdkLogger logger = new SdkLogger(BatteryAwareFilter.class.getName());
    public final BatterySensor batterySensor;
    public LocationSink sink;
    public final FallbackHandler next;

    public BatteryAwareFilter(final BatterySensor batterySensor, final FallbackHandler next) {
        this.batterySensor = batterySensor;
        this.next = next;
    }

    public void setSink(final LocationSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean filter(final Event2 event, final List<Constraint> allowedInputs) {
        // when charging at full level, hand the event to the fallback handler instead
        final BatterySensorImpl batteryImpl = (BatterySensorImpl) batterySensor;
        // The level must equal 1.0f exactly, so a charging device at 0.99 still passes through
        // with true. The sensor must be a BatterySensorImpl, or the cast throws
        // ClassCastException.
        if (batteryImpl.charging && batteryImpl.level == 1.0f) {
            logger.getClass();
            next.handle(event, allowedInputs);
            return false;
        }
        return true;
    }

    @Override
    public void adjust(final Event2 event) {
        final float level = ((BatterySensorImpl) batterySensor).level;
        logger.getClass();
        if (level < 0.6f) {
            // The factor is 100 at level 0 and falls toward 1 as the level nears 0.6; level 0.3
            // gives 100^0.5 = 10. setSink must have supplied a DurationSink first.
            final double v = Math.pow(100, 1.0 - level / 0.6f);
            ((DurationSink) sink).scale(v);
        }
    }

    @Override
    public void onEvent(Event2 event) {
        // nothing to do
    }
}
