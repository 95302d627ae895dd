package com.ralrelix.sdk.jobs;

import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.AppConfig;

import java.util.ArrayList;

/**
 * Times of recent time zone changes; reporting is throttled once 4 changes fall within a 6-hour span
 */
public final class TimeZoneChangeLog {

    public static final SdkLogger log = new SdkLogger(TimeZoneChangeLog.class.getName());
    public static long windowMillis = 6 * 60 * 60 * 1000; // 6 hours
    public AppConfig preferences;
    public Clock clock;
    public ArrayList changeTimes;

    public TimeZoneChangeLog(AppConfig preferences, Clock clock) {
        this.preferences = preferences;
        this.clock = clock;
        this.changeTimes = (ArrayList) preferences.getChangeTimes();
    }

}
