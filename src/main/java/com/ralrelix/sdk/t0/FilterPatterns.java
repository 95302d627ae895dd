/*
 * Holds one two-byte pattern, stored as a table of byte arrays.
 */
package com.ralrelix.sdk.t0;

public final class FilterPatterns {

    public static final byte[][] patterns = new byte[][]{{-3, -2}};
}
