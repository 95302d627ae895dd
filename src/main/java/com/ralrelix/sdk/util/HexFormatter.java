package com.ralrelix.sdk.util;

/**
 * Bytes to upper-case hex text and back.
 */
public final class HexFormatter {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] fromHex(String hex) throws InvalidHexException {
        if (hex == null || hex.length() % 2 != 0) {
            throw new InvalidHexException("Odd or missing hex text");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new InvalidHexException("Not a hex digit in " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
