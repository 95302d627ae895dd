/*
 * Forwards every log call to Sentry's SentryLogcatAdapter, with one pair of overloads per level
 * (verbose, debug, info, warning, error), one pair member with a throwable and one without; tag
 * and throwable pass through unchanged.
 */
package com.selbero.azimov.util;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The app's logger: writes to logcat through Sentry's adapter, so warnings and errors also land
 * as breadcrumbs in crash reports.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so the adapter never receives
        // a null message.
        SentryLogcatAdapter.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        SentryLogcatAdapter.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        SentryLogcatAdapter.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        SentryLogcatAdapter.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        SentryLogcatAdapter.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        SentryLogcatAdapter.e(tag, String.valueOf(msg), tr);
    }
}
