package com.ralrelix.sdk.alarms;

/**
 * The actions of the SDK's alarm broadcasts; an intent's action is the package name, a dot and one of these.
 */
public final class AlarmActions {

    public static final int RUN_JOBS = 0;

    private static final String[] ACTIONS = {"com.ralrelix.sdk.RUN_JOBS"};

    public static String getAction(int type) {
        return ACTIONS[type];
    }
}
