package com.selbero.azimov.util;

import android.database.Cursor;

import com.selbero.azimov.model.userData.EventFavorites;

/**
 * Favorite counts for the device description (support e-mails).
 */
public final class FavoriteUtil {

    private FavoriteUtil() {
    }

    /** How many session favorite changes are not yet synchronised with the server. */
    public static int getUnsynchedSessionCount() {
        return countAndClose(EventFavorites.getUnSynchronised());
    }

    /** How many session favorite changes are not yet synchronised with the external target. */
    public static int getUnsynchedSessionCountExt() {
        return countAndClose(EventFavorites.getUnSynchronisedExt());
    }

    private static int countAndClose(Cursor cursor) {
        if (cursor == null) return 0;
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
