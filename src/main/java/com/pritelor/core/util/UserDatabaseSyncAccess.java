package com.pritelor.core.util;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * One-at-a-time access to the user database: the block runs under the database's lock, and a
 * failure (or a database that is not open) gives the default value.
 */
public final class UserDatabaseSyncAccess {

    private static final Object LOCK = new Object();

    /** Work done on the open user database. */
    public interface DbAccess<T> {
        T run(SQLiteDatabase db);
    }

    private UserDatabaseSyncAccess() {
    }

    public static <T> T withSafeDb(String tag, String method, DbAccess<T> access) {
        return withSafeDb(tag, method, null, access);
    }

    public static <T> T withSafeDb(String tag, String method, T defaultValue, DbAccess<T> access) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = UserData.getInstance().getdb();
                if (db == null || !db.isOpen()) {
                    Log.w(tag, method + ": user database is not open");
                    return defaultValue;
                }
                return access.run(db);
            } catch (Exception e) {
                Log.e(tag, method + ": " + e.getMessage(), e);
                return defaultValue;
            }
        }
    }
}
