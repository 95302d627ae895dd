/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase in this folder): opens the
 * database in the app's databases folder, creating or upgrading it by version.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;

import net.zetetic.database.DatabaseErrorHandler;

import java.io.File;

/**
 * Opens the database on the first call and caches it until close. Unlike SQLCipher's helper, it
 * ignores the password, the minimum supported version, the error handler and the write-ahead flag,
 * and it sends a lower stored version to onUpgrade instead of onDowngrade.
 */
public abstract class SQLiteOpenHelper {

    private final Context mContext;
    private final String mName;
    private final int mVersion;
    private final SQLiteDatabaseHook mHook;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, String password, SQLiteDatabase.CursorFactory factory,
                            int version, int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
                            SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        mContext = context;
        mName = name;
        mVersion = version;
        mHook = databaseHook;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) return mDatabase;
        File file = mContext.getDatabasePath(mName);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, "", null, null, mHook);
        int current = db.getVersion();
        if (current != mVersion) {
            db.beginTransaction();
            try {
                if (current == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, current, mVersion);
                }
                db.setVersion(mVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        mDatabase = db;
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen()) mDatabase.close();
        mDatabase = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
