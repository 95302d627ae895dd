package com.ralrelix.sdk.push;

/**
 * Tests a flag bit of a push mode (PushModeResolver.getMode()).
 */
public final class PushModeFlags {

    public static boolean isSet(int flag, int mode) {
        return (mode & flag) != 0;
    }
}
