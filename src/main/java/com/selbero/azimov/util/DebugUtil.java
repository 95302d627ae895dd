package com.selbero.azimov.util;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Whether this is a debug build (the allow_debug flag of the build's resources).
 */
public final class DebugUtil {

    private DebugUtil() {
    }

    public static boolean isDebugBuild() {
        return Controller.getContext() != null && Controller.getContext().getResources().getBoolean(R.bool.allow_debug);
    }
}
