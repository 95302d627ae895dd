/*
 * Builds Gson instances that read Date fields with DateDeserializer. Each string is parsed with
 * the pattern yyyy-MM-dd'T'HH:mm:ss as UTC, and null is produced instead of an error when the text
 * does not match.
 */
package com.pririto.sdk.engine.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public final class GsonUtil {
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        return builder.create();
    }

    public static class DateDeserializer implements JsonDeserializer {
        private DateDeserializer() {}

        @Override
        public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) {
            String s = json.getAsString();
            // A new format is made on each call because SimpleDateFormat is not thread-safe.
            // parse(String) stops at the end of the pattern and ignores what follows, so a
            // trailing zone marker or milliseconds are dropped rather than rejected.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The pattern has no zone field, so without this the device's default zone would shift
            // every parsed instant.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return dateFormat.parse(s);
            } catch (ParseException e) {
                Timber.w("Unable to parse date with format: %s", dateFormat);
                // Returning null leaves that Date field null instead of aborting the whole
                // document.
                return null;
            }
        }
    }
}
