/*
 * Null-tolerant string helpers.
 */
package com.pririto.sdk.engine.utils;

import java.util.Locale;

import timber.log.Timber;

public final class StringUtil {
    @Deprecated(since = "4.2.0")
    public static boolean isBlank(String str) {
        return (str == null || str.isEmpty() || str.isBlank());
    }

    @Deprecated(since = "4.2.0")
    public static boolean isNotBlank(String str) {
        return (str != null && !str.isEmpty() && !str.isBlank());
    }

    public static String clean(String s) {
        if (s == null) {
            Timber.w("Unable to clean a null string");
            return null;
        }
        // The root locale keeps case mapping the same on every device language, so "  Venue A "
        // always becomes "venue a". A null input returns null after a warning.
        return s.toLowerCase(Locale.ROOT).trim();
    }
}
