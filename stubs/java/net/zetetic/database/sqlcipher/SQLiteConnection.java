/*
 * Stand-in for SQLCipher's SQLiteConnection (see SQLiteDatabase in this folder): runs statements
 * on Android's SQLite. SQLCipher-only pragmas (cipher_*) are no-ops there.
 */
package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.os.CancellationSignal;

public final class SQLiteConnection {

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteConnection(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    public void execute(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        if (sql.trim().toUpperCase(java.util.Locale.US).startsWith("PRAGMA")) {
            // a PRAGMA may return a row, which execSQL refuses: run it as a query
            String[] args = null;
            if (bindArgs != null && bindArgs.length > 0) {
                args = new String[bindArgs.length];
                for (int i = 0; i < args.length; i++) args[i] = String.valueOf(bindArgs[i]);
            }
            try (Cursor cursor = mDb.rawQuery(sql, args)) {
                cursor.moveToFirst();
            }
        } else if (bindArgs == null || bindArgs.length == 0) {
            mDb.execSQL(sql);
        } else {
            mDb.execSQL(sql, bindArgs);
        }
    }

    /** Runs a statement that answers one value: the first column of its first row, null without one. */
    public String executeForString(String sql, Object[] bindArgs, CancellationSignal cancellationSignal) {
        String[] args = null;
        if (bindArgs != null && bindArgs.length > 0) {
            args = new String[bindArgs.length];
            for (int i = 0; i < args.length; i++) args[i] = String.valueOf(bindArgs[i]);
        }
        try (Cursor cursor = mDb.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
