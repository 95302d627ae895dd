package com.ralrelix.sdk.push;

/**
 * The push modes of PushModeResolver.getMode() as a switch takes them: 0 no usable handler (mode 4), 1 the SDK's
 * own listener, 2 the plain FirebaseMessagingService, 3 another FirebaseMessagingService subclass.
 */
public final class PushModes {

    public static int ordinal(int mode) {
        return mode == 4 ? 0 : mode;
    }
}
