/*
 * Small numeric helpers: SHA-256 hex digests, clamping of float and int values to a range, and
 * number parsing that falls back to a default instead of throwing.
 */
package com.selbero.azimov.util;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** The SHA-256 of the text as lowercase hex, null when the platform lacks SHA-256. */
    @Nullable
    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            // %02x on a byte prints its unsigned value, so -1 becomes "ff"; the 32 digest bytes
            // give 64 characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static float clamp(float value, float min, float max) {
        // If min exceeds max the result is min: clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static Integer parseInteger(String text, Integer defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null text (its trim throws) or
            // "4.2" gives the default.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static Long parseLong(String text, Long defaultValue) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static Double parseDouble(String text, Double defaultValue) {
        // Double.valueOf also accepts forms such as "1e3" and "NaN".
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
