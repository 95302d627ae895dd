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
}
