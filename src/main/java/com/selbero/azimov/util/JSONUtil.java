package com.selbero.azimov.util;

import org.json.JSONArray;

/**
 * JSON helpers.
 */
public final class JSONUtil {

    private JSONUtil() {
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * The array's first element as a string, null when the array is null or empty.
     */
    public static String getFirstElement(JSONArray array) {
        return isEmpty(array) ? null : array.optString(0, null);
    }
}
