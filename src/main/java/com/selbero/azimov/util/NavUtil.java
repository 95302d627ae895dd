package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

/**
 * Passes a {@link Nav} to a fragment through its arguments.
 */
public final class NavUtil {

    public static final String ARG_NAVIGATION = "navigation";

    private NavUtil() {
    }

    public static void insertNavToBundle(Nav nav, Bundle args) {
        if (nav != null && args != null) {
            args.putParcelable(ARG_NAVIGATION, nav.toUri());
        }
    }

    /** The Nav put in by {@link #insertNavToBundle}, null when there is none. */
    public static Nav getNavFromBundle(Bundle args) {
        if (args == null) return null;
        Uri uri = args.getParcelable(ARG_NAVIGATION);
        return uri == null ? null : new Nav(uri);
    }
}
