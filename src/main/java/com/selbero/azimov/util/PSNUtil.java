package com.selbero.azimov.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Social network helpers: hashtags in a message, and the key under which the last message seen of
 * a feed is kept.
 */
public final class PSNUtil {

    private PSNUtil() {
    }

    /** Whether the character ends a hashtag (anything but a letter, a digit or "_"). */
    public static boolean isNotAValidHashTagChar(char c) {
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    /** The hashtags of the message, without their "#", in order. */
    public static List<String> getHashTagsFromString(String message) {
        List<String> tags = new ArrayList<>();
        if (message == null) return tags;
        int i = 0;
        while (i < message.length()) {
            if (message.charAt(i) == '#') {
                int start = ++i;
                while (i < message.length() && !isNotAValidHashTagChar(message.charAt(i))) i++;
                if (i > start) tags.add(message.substring(start, i));
            } else {
                i++;
            }
        }
        return tags;
    }

    public static String getLastMessageKey(String tag) {
        return "psn_last_message_" + (tag == null ? "" : tag);
    }
}
