package com.selbero.azimov.util;

import com.pritelor.config.CONFIG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the schedule database and the Nav query keep them (UTC) and the event's time zone.
 */
public final class DateUtil {

    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String UTC_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** Sessions starting before this hour belong to the previous festival day. */
    private static final int MIDNIGHT_HOUR = 0;

    private DateUtil() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    /** A UTC date-time ("yyyy-MM-dd HH:mm:ss" or ISO with Z), null when it does not parse. */
    public static Date datetime_from_utc(String value) {
        if (value == null) return null;
        try {
            return value.indexOf('T') > 0 ? utc(UTC_ISO_FORMAT).parse(value) : utc(UTC_FORMAT).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDatetimeAsUtcIsoString(Date date) {
        return utc(UTC_ISO_FORMAT).format(date);
    }

    /** The event's time zone (CONFIG default_timezone), else the device's. */
    public static TimeZone getFestivalTimeZone() {
        String tz = CONFIG.defaultTimezone();
        return tz == null || tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    public static int getMidnight_hour() {
        return MIDNIGHT_HOUR;
    }

    /** The pattern of a session's start in lists. */
    public static String eventListDateTimeFormat() {
        return "EEE, MMM d, h:mm a";
    }

    /** The pattern of a session's end in lists. */
    public static String eventListTimeFormat() {
        return "h:mm a";
    }

    public static SimpleDateFormat getScheduleCalendarFullFormat(TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        return sdf;
    }
}
