package com.pritelor.feature.registration.api;

/**
 * Convenience class to expose resources as constants.
 */
public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static int registration_api_version = 2131953149;

    }

}
