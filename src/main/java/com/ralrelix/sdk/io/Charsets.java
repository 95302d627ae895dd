package com.ralrelix.sdk.io;

/**
 * The charsets IOUtils names by encoding; {@link #LOADED} is read before a charset is looked up.
 */
public final class Charsets {

    public static final int LOADED = 1;

    private Charsets() {
    }
}
