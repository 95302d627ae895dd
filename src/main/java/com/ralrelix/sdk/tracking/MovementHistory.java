/*
 * Keeps a time-ordered list of location samples, the newest last, for handlers to query. From it
 * they read the distance between the two newest samples and the age of the latest one. The list
 * starts with a seed sample at 0,0 with timestamp 0, and trimming never removes the last remaining
 * sample. As a result the list is never empty and latestSample cannot throw. Each add, whether a
 * real sample or a copied wifi one, trims entries older than an hour.
 */
package com.ralrelix.sdk.tracking;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.location.SampleSink;
import com.ralrelix.sdk.location.SampleSource;
import com.ralrelix.sdk.geofence2.DistanceCalculator;

import java.util.LinkedList;

public final class MovementHistory implements SampleSource, SampleSink {
    public final LinkedList<LocationSample> samples;
    public final Clock clock;
    public final DistanceCalculator distanceCalculator;

    public MovementHistory(final Clock clock, final DistanceCalculator distanceCalculator) {
        this.clock = clock;
        this.distanceCalculator = distanceCalculator;

        this.samples = new LinkedList<>();

        // The seed keeps getLast() from throwing NoSuchElementException before the first real
        // sample arrives.
        LocationSample seed = this.createSeedSample();
        this.samples.add(seed);
    }

    @Override
    public final void onLocationSample(LocationSample sample) {
        // Null samples are ignored and do not trigger trimming.
        if (sample != null) {
            this.samples.add(sample);


            // Trimming happens on every add, including recordWifiSample.
            this.trimOldSamples();
        }

    }

    public final LocationSample latestSample() {
        return this.samples.getLast();
    }

    public final LocationSample createSeedSample() {
        return new LocationSample(0.0D, 0.0D, 0.0F, "x-dummy", 0L);
    }

    // Distance between the two newest samples, or Float.MAX_VALUE when there is only one.
    public final float recentDistance() {
        // Until the seed is trimmed away, the first real sample is measured against the seed's 0,0
        // position. This usually gives a large distance.
        LocationSample penultimate = null;
        int size = this.samples.size();
        if (size > 1) {
            penultimate = this.samples.get(size - 2);
        }

        float distance;
        if (penultimate == null) {
            distance = 3.4028235E38F;
        } else {
            LocationSample latest = this.latestSample();
            distance = this.distanceCalculator.distanceBetween(latest, penultimate);
        }

        return distance;
    }

    public final long ageOfLatest() {
        long now = this.clock.now();
        LocationSample latestSample = this.latestSample();
        // A latest timestamp later than clock.now() gives a negative age.
        return now - latestSample.timestamp;
    }

    // Drops samples older than one hour, always keeping at least one.
    public final void trimOldSamples() {
        // Trimming stops at the first sample that is recent enough, so it relies on samples
        // arriving in timestamp order. Example: with now = 5,000,000 the cutoff is 1,400,000, so a
        // head sample at 1,000,000 is removed and one at 2,000,000 stops the loop.
        while (this.samples.size() > 1 && this.samples.getFirst().timestamp < this.clock.now() - 3600000L) {
            this.samples.removeFirst();
        }
    }

    @Override
    public final void recordWifiSample() {
        LocationSample latestSample = this.latestSample();
        // Repeats the latest position with the current time. This resets ageOfLatest, and
        // recentDistance then compares two samples at the same coordinates.
        LocationSample sample = new LocationSample(
                latestSample.latitude,
                latestSample.longitude,
                latestSample.accuracy,
                "x-wifi",
                this.clock.now());
        this.samples.add(sample);
        this.trimOldSamples();
    }
}
