package com.ralrelix.protocol;

import com.ralrelix.proguard.Keep;

/**
 * A breadcrumb: one location fix of the device, under its own identifier, kept until it is uploaded.
 */
public class BCFix implements Keep {

    /** The fix itself: degrees, accuracy in meters and its time in milliseconds. */
    public static class Fix implements Keep {
        private double latitude;
        private double longitude;
        private float accuracy;
        private long fixTime;

        public Fix() {
        }

        public Fix(double latitude, double longitude, float accuracy, long fixTime) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.fixTime = fixTime;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public long getFixTime() {
            return fixTime;
        }
    }

    private String id;
    private Fix fix;

    public BCFix() {
    }

    public BCFix(String id, Fix fix) {
        this.id = id;
        this.fix = fix;
    }

    public String getId() {
        return id;
    }

    public Fix getFix() {
        return fix;
    }
}
