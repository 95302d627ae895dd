package com.ralrelix.internal.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads and writes the SDK's beans as JSON (field names as written in the beans).
 */
public class JsonMapper {

    private static final Gson GSON = new Gson();
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    public <T> T readValue(Class<T> type, String json) throws JsonReadException {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            throw new JsonReadException(e);
        }
    }

    public String writeValueAsString(Object value) throws JsonWriteException {
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            throw new JsonWriteException(e);
        }
    }

    /**
     * JSON for logs: indented when indent is above zero; never throws.
     */
    public static String toString(Object value, int indent) {
        try {
            return (indent > 0 ? PRETTY : GSON).toJson(value);
        } catch (RuntimeException e) {
            return String.valueOf(value);
        }
    }
}
