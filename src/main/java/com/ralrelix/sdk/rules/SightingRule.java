package com.ralrelix.sdk.rules;

import com.ralrelix.sdk.logging.SdkLogger;

/**
 * RSSI thresholds for beacon visits: a visit opens on a sighting at least as strong as the arrival RSSI and is
 * kept alive by sightings at least as strong as the departure RSSI; null means any strength.
 */
public final class SightingRule {

    public static final SdkLogger log = new SdkLogger(SightingRule.class.getName());

    public boolean enabled = true;
    public boolean loggingEnabled;
    public final RssiSettings rssiSettings = new RssiSettings();

    public static final class RssiSettings {
        private Integer arrivalRssi;
        private Integer departureRssi;

        public Integer getArrivalRssi() {
            return arrivalRssi;
        }

        public void setArrivalRssi(Integer arrivalRssi) {
            this.arrivalRssi = arrivalRssi;
        }

        public Integer getDepartureRssi() {
            return departureRssi;
        }

        public void setDepartureRssi(Integer departureRssi) {
            this.departureRssi = departureRssi;
        }
    }

    public boolean allowsArrival(int rssi) {
        return !enabled || rssiSettings.arrivalRssi == null || rssi >= rssiSettings.arrivalRssi;
    }

    public boolean allowsStay(int rssi) {
        return !enabled || rssiSettings.departureRssi == null || rssi >= rssiSettings.departureRssi;
    }
}
