package com.pritelor.core.util;

import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * One-at-a-time access to the user database: the block runs in a transaction on the database's
 * connection, the one lock that the callers' own transactions (the favourites sync's) hold too, so
 * no thread waits for it in another order; a failure (or a database that is not open) gives the
 * default value, and what the block wrote before failing stays, as without the transaction.
 */
public final class UserDatabaseSyncAccess {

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
        try {
            SQLiteDatabase db = UserData.getInstance().getdb();
            if (db == null || !db.isOpen()) {
                Log.w(tag, method + ": user database is not open");
                return defaultValue;
            }
            db.beginTransactionNonExclusive();
            try {
                return access.run(db);
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e(tag, method + ": " + e.getMessage(), e);
            return defaultValue;
        }
    }
}
