/*
 * Smooths RSSI readings per key, keeping one SmoothingState per key and working in milli-dBm
 * internally. Weak readings go through a moving window that holds back jumps of 5 dBm or more
 * until three arrive in a row. Strong readings only report the last average.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.util.Clock;

import java.util.HashMap;

public final class RssiAverager {

    public Clock clock;
    public LocationConfig settings;
    public HashMap<String, SmoothingState> statesByKey;

    public RssiAverager(Clock clock, LocationConfig settings) {
        this.clock = clock;
        this.settings = settings;
        this.statesByKey = new HashMap<>();
    }

    /**
     * Returns whole dBm, or null for a strong reading on a key with no average yet.
     */
    public Integer averageRssi(int rssi, String key) {
        SmoothingState state = statesByKey.get(key);
        if (state == null) {
            state = new SmoothingState(clock, settings);
            statesByKey.put(key, state);
        }

        Integer result = null;
        synchronized (state) {
            // Scaling gives milli-dBm, so -60 becomes -60000; only readings below -25 dBm are
            // smoothed.
            rssi *= 1000;
            if (rssi < -25000) {
                long now = state.clock.now();
                if (state.samples.size() > 0) {
                    SmoothingState.Sample last = state.samples.get(state.samples.size() - 1);
                    // A gap of 2000 clock units or more since the last sample restarts the window,
                    // so this sample becomes the first.
                    if (state.clock.now() - last.timestamp >= 2000) {
                        state.lastAverage = null;
                        state.averages.clear();
                        state.samples.clear();
                        state.missCount = 0;
                    } else {
                        state.config.refresh();
                        // Both lists are trimmed from the front at the window size (3 as the
                        // fallback argument), keeping them the same length so their indices match.
                        if (state.samples.size() >= (state.config.resolveInt(state.config.config.getSmoothingWindow(), 3))) {
                            state.samples.remove(0);
                        }
                        state.config.refresh();
                        if (state.averages.size() >= (state.config.resolveInt(state.config.config.getSmoothingWindow(), 3))) {
                            state.averages.remove(0);
                        }
                    }
                }

                SmoothingState.Sample sample = state.new Sample(rssi, now);
                state.samples.add(sample);
                if (state.samples.size() == 1) {
                    state.averages.add(rssi);
                    state.lastAverage = rssi;
                    result = rssi / 1000;
                } else {
                    int d = state.lastAverage - rssi;
                    // Within 5 dBm of the last accepted value the reading is accepted and the
                    // outlier run is cleared, e.g. last -60000 and reading -63000 give d = -3000 +
                    // 6000 = 3000.
                    if (Math.abs(d) < 5000) {
                        state.averages.add(rssi);
                        state.lastAverage = rssi;
                        state.missCount = 0;
                    } else {
                        // The third consecutive outlier accepts the new level and overwrites up to
                        // the last four averages with their raw samples. Earlier outliers repeat
                        // the previous average, e.g. last -60000 and reading -70000 add -60000.
                        if (++state.missCount >= 3) {
                            state.missCount = 0;
                            state.lastAverage = rssi;
                            state.averages.add(rssi);
                            int end = state.samples.size() - 1;
                            for(int i = Math.max(0, end - 3); i <= end; ++i) {
                                state.averages.set(i, state.samples.get(i).rssi);
                            }
                        } else {
                            state.averages.add(state.lastAverage);
                        }
                    }

                    int sum = 0;
                    for (Integer integer : state.averages) {
                        sum += integer;
                    }
                    // Integer division truncates toward zero: averages -60000 and -61000 give
                    // -121000 / 2000 = -60.
                    result = sum / (state.averages.size() * 1000);
                }
            } else {
                // Strong readings are not smoothed; the last value is returned.
                result = state.lastAverage;
                if (result != null) {
                    result = result / 1000;
                }
            }
        }
        return result;
    }
}
