/*
 * Per-key smoothing history used by RssiAverager: raw samples and accepted averages as parallel
 * milli-dBm lists, the last accepted value (null before the first sample), and the count of
 * consecutive outlier readings.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.util.Clock;

import java.util.ArrayList;

public final class SmoothingState {
    public ArrayList<Sample> samples;
    public ArrayList<Integer> averages;
    public Integer lastAverage;
    public Clock clock;
    public LocationConfig config;
    public int missCount;

    public SmoothingState(Clock clock, LocationConfig config) {
        this.clock = clock;
        this.config = config;
        this.missCount = 0;
        this.samples = new ArrayList<>();
        this.averages = new ArrayList<>();
    }

    public final class Sample {
        public int rssi; // milli-dbm
        public long timestamp;
        public Sample(int rssi, long timestamp) {
            this.rssi = rssi;
            this.timestamp = timestamp;
        }
    }
}
