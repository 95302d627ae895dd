/*
 * Static getters for the event's information texts, feedback-mail parts and interstitial and
 * banner timings. Each call asks Settings afresh for one INFO_ key and passes the literal second
 * argument as its default, so nothing is cached here and a changed setting is seen on the next
 * call. String getters default to empty text, the two interstitial counts to 24 hours and 5
 * seconds, and the banner duration is read as a long.
 */
package com.pritelor.config;

import com.selbero.azimov.Settings;

/**
 * The event's information texts and interstitial/banner timings: each is the setting
 * INFO_&lt;name in snake case&gt; (live from the event's settings, else the bundled resource).
 */
@SuppressWarnings("unused")
public final class INFO {

    /**
     * Private and empty, so the class holds only static getters and is never instantiated.
     */
    private INFO() {
    }

    public static int interstitialIntervalHours() {
        return Settings.getInt("INFO_interstitial_interval_hours", 24);
    }

    public static int interstitialDurationSecs() {
        return Settings.getInt("INFO_interstitial_duration_secs", 5);
    }

    /** Name of a drawable bundled with the app, "" for none. */
    public static String interstitialPictureLocal() {
        return Settings.getString("INFO_interstitial_picture_local", "");
    }

    public static boolean hasInterstitialPictureTall() {
        return Settings.getBoolean("INFO_has_interstitial_picture_tall", false);
    }

    public static String infoWebsiteUrl() {
        return Settings.getString("INFO_info_website_url", "");
    }

    public static String infoText() {
        return Settings.getString("INFO_info_text", "");
    }

    public static String infoFeedbackEmail() {
        return Settings.getString("INFO_info_feedback_email", "");
    }

    public static String infoFeedbackSubject() {
        return Settings.getString("INFO_info_feedback_subject", "");
    }

    public static String infoFeedbackBody() {
        return Settings.getString("INFO_info_feedback_body", "");
    }

    public static String infoDataOfficerSubject() {
        return Settings.getString("INFO_info_data_officer_subject", "");
    }

    public static String eventName() {
        return Settings.getString("INFO_event_name", "");
    }

    /**
     * Read with getLong rather than getInt, unlike the interstitial timings; the default 5L means
     * five seconds.
     */
    public static long bannerAdDurationSecs() {
        return Settings.getLong("INFO_banner_ad_duration_secs", 5L);
    }

    public static String webvcWebsiteUrl() {
        return Settings.getString("INFO_webvc_website_url", "");
    }
}
