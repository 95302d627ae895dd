package com.pritelor.core.util;

import com.selbero.azimov.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Utility methods for primitives, Strings, that can't be found anywhere else, etal
 */

public final class StringUtil {
    private static final String TAG = "eb.StringUtil";

    // constants //
    public static final String STRING_AS_BOOLEAN_COMPARATOR_TRUE = "1";
    public static final String UTF_8 = "UTF-8";
    public static final String SPACE = " ";
    public static final String COMMA = ",";
    public static final String COLON = ":";
    public static final String SLASH = "/";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String EMPTY = "";
    public static final String EMPTY_SPACE = " ";
    public static final String EMPTY_NBSP = "\u00a0";
    public static final String COLON_ = ": ";
    public static final String EN_DASH = " \u2013 ";
    public static final String EVENTBASE_DELIMITER = ":::";
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String COMMA_ = ", ";

    /**
     * URL-encodes a String as UTF-8, with spaces encoded as "%20"
     *
     * @param input the original String
     * @return url-encoded String, or null if the input is null or cannot be encoded
     */
    public static String urlEncode(String input) {
        if (input != null) {
            try {
                // URLEncoder follows form encoding and turns spaces into "+", so they are swapped
                // for "%20" here. A literal "+" in the input is already encoded as "%2B" and is
                // not affected.
                return URLEncoder.encode(input, UTF_8).replace("+", "%20");

            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "urlEncode", e);
                return null;
            }
        } else {
            return null;
        }
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * return true if a specified object represents a positive number, "true" or "yes",
     * false if it represents "no" or "false", otherwise the default value
     */
    public static boolean booleanValue(Object object, boolean defaultValue) {
        if (object != null) {
            if (object instanceof Boolean) {
                return (Boolean) object;

            } else if (object instanceof Number) {
                // Only the integer part counts, so 0.5 gives false while 1.9 gives true, since
                // intValue() truncates toward zero.
                return ((Number) object).intValue() > 0;

            } else {
                String stringObject = object.toString();
                try {
                    // Numeric strings are tried first, so "2" is true and "0" or "-1" is false. A
                    // decimal string like "1.5" fails to parse and falls through to the word
                    // checks, where it ends up as the default.
                    int intObj = Integer.parseInt(stringObject);
                    return intObj >= 1;
                } catch (NumberFormatException ex) {
                    // The yes/true and no/false matches ignore case. Any other text returns the
                    // default rather than false.
                    if (StringUtil.YES.equalsIgnoreCase(stringObject) || StringUtil.TRUE.equalsIgnoreCase(stringObject)) {
                        return true;

                    } else if (StringUtil.NO.equalsIgnoreCase(stringObject) || StringUtil.FALSE.equalsIgnoreCase(stringObject)) {
                        return false;
                    } else {
                        return defaultValue;
                    }
                }
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * @return the number of occurrences of a substring in a string
     */
    public static int getOccurrences(String inString, String substring) {
        // Counts non-overlapping matches by the length each removal frees, so "aaaa" with "aa"
        // gives (4-0)/2 = 2. An empty substring divides by zero, and a null argument throws.
        return (inString.length() - inString.replace(substring, "").length()) / substring.length();
    }

}
