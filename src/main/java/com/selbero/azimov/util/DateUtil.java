package com.selbero.azimov.util;

import com.pritelor.config.CONFIG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the schedule database and the Nav query keep them (UTC) and the event's time zone.
 */
public final class DateUtil {

    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String UTC_ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** ISO 8601 with the zone's offset, as the servers send and take timestamps. */
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final String ISO8601_MS_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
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

    /** An ISO 8601 date-time with offset (with or without milliseconds), null when it does not parse. */
    public static Date datetimeFromIso8601(String value) {
        if (value == null) return null;
        for (String pattern : new String[]{ISO8601_FORMAT, ISO8601_MS_FORMAT}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** The date as ISO 8601 in the device's time zone with its offset, null for no date. */
    public static String iso8601FromDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat(ISO8601_FORMAT, Locale.US).format(date);
    }

    /** A stored UTC timestamp (see datetime_from_utc) as ISO 8601, null when it does not parse. */
    public static String getIso8601FromUtcTimestamp(String utcTimestamp) {
        return iso8601FromDateTime(datetime_from_utc(utcTimestamp));
    }

    public static Date currentDateTime() {
        return new Date();
    }

    /** The start (00:00) of the date's day in the event's time zone, null for no date. */
    public static Date midnight(Date date) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance(getFestivalTimeZone());
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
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

    /**
     * A date taken from now, a stored UTC timestamp, an ISO 8601 text or a Date, given back as
     * the stored UTC form or as ISO 8601 (null when there is no date).
     */
    public static final class DateBuilder {
        private final Date mDate;

        private DateBuilder(Date date) {
            mDate = date;
        }

        public static DateBuilder withDateNow() {
            return new DateBuilder(currentDateTime());
        }

        public static DateBuilder withDateUTC(String utcTimestamp) {
            return new DateBuilder(datetime_from_utc(utcTimestamp));
        }

        public static DateBuilder withDateIso8601(String iso8601) {
            return new DateBuilder(datetimeFromIso8601(iso8601));
        }

        public static DateBuilder withDate(Date date) {
            return new DateBuilder(date);
        }

        public Date getDate() {
            return mDate;
        }

        public String getUtcIsoString() {
            return mDate == null ? null : getDatetimeAsUtcIsoString(mDate);
        }

        public String getIso8601String() {
            return iso8601FromDateTime(mDate);
        }
    }
}
