/*
 * Static access point to the current schedule database, taken from the app's database component.
 * getDB wraps the raw handle in SqliteDB only when it is a SQLCipher SQLiteDatabase and returns
 * null otherwise, so callers must handle null. getDatabaseVersion returns -1 when there is no
 * database, when the version is not a ScheduleDbVersion, or when an exception is thrown.
 */
package com.selbero.azimov.model;

import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.schedule.ScheduleDbVersion;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

@Deprecated
public class Database {
    public static final String TAG = "Database";

    private Database() {
    }

    public static SqliteDB getDB() {
        com.pritelor.database.data.Database database = Product.getInstance().getAppComponent(DatabaseComponent.class).scheduleDatabaseUseCase().currentDatabase();
        if (database != null) {
            Object source = database.raw();
            if (source instanceof SQLiteDatabase) {
                return new SqliteDB((SQLiteDatabase) source);
            }
        }
        return null;
    }

    /**
     * True only when the version is exactly 0; -1 for a missing database or an error gives false.
     */
    public static boolean isDbPackaged() {
        try {
            return getDatabaseVersion() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getDatabaseVersion() {
        try {
            com.pritelor.database.data.Database database = Product.getInstance().getAppComponent(DatabaseComponent.class).scheduleDatabaseUseCase().currentDatabase();
            if (database != null) {
                com.pritelor.database.data.Database.Version currentVersion = database.currentVersion();
                if (currentVersion instanceof ScheduleDbVersion)
                    return (int) ((ScheduleDbVersion) currentVersion).getValue();
            }
            return -1;
        } catch (Exception e) {
            Log.e(TAG, "Database error", e);
            return -1;
        }
    }
}
