package com.pritelor.gimbal;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {
    }

    public static final class bool {

        private bool() {
        }

        public static int gimbal_tos_accepted = 2131034140;

    }

    public static final class string {

        private string() {
        }

        public static int CONFIG_beacon_geofence_attribute = 2131951635;

        public static int gimbal_version = 2131952547;

    }

}
