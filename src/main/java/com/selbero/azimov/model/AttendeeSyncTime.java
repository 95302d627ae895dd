/*
 * Keeps the last sync time of each user's attendee data in attendee_sync_time, with every database
 * access made through UserDatabaseSyncAccess.withSafeDb. The constructor loads the stored time and
 * row id for the given serial ref. updateTime writes the current time, and isValid compares the
 * loaded time plus CONFIG.auxAttendeesLifetime() with the current time.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.config.CONFIG;
import com.pritelor.core.util.UserDatabaseSyncAccess;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class AttendeeSyncTime {
  private static final String TAG = "AttendeeSyncTime";
  /**
   * serial_ref is not unique, so a new row replaces an old one only when updateTime passes the id
   * that was loaded.
   */
  public static final String CREATE_TABLE = "" +
          "CREATE TABLE " + AttendeeSyncTime.TABLE_NAME + " ( " +
          AttendeeSyncTime.COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, " +
          AttendeeSyncTime.COL_SERIAL_REF + " TEXT NOT NULL, " +
          AttendeeSyncTime.COL_TIME_SYNCED + " INTEGER " +
          ");";

  private static final String COL_TIME_SYNCED = "sync_time";
  private static final String COL_SERIAL_REF = "serial_ref";
  public static final String TABLE_NAME = "attendee_sync_time";
  private static final String COL_ID = "id";

  private static final String SQL_VALID = COL_SERIAL_REF + " = ?";

  /**
   * These positions follow the projection order used in the constructor, sync_time first and id
   * second.
   */
  private int POS_COL_TIME_SYNCED = 0;
  private int POS_COL_ID = 1;

  private int mId = -1;
  private String mSerialRef = "-1";
  private long syncTimeMs = -1;

  public AttendeeSyncTime(String userSerialRef) {
    // For "-1" nothing is loaded and syncTimeMs stays -1, which makes isValid false for any
    // lifetime shorter than the current epoch time in milliseconds.
    if (!"-1".equals(userSerialRef)) {
      mSerialRef = userSerialRef;
      UserDatabaseSyncAccess.withSafeDb(TAG, TAG, db -> {
        Cursor c = db.query(TABLE_NAME,
                new String[]{COL_TIME_SYNCED, COL_ID},
                SQL_VALID,
                new String[]{mSerialRef},
                null,
                null,
                null);

        // Only the first matching row is read.
        if (c.moveToNext()) {
          syncTimeMs = c.getLong(POS_COL_TIME_SYNCED);
          mId = c.getInt(POS_COL_ID);
        }
        c.close();
        return null;
      });
    }
  }

  public void updateTime() {
    final ContentValues cv = new ContentValues();
    cv.put(COL_TIME_SYNCED, System.currentTimeMillis());
    // When no row was loaded the id is omitted and the insert creates a new autoincrement row.
    // With an id, CONFLICT_REPLACE overwrites that row. The object's own syncTimeMs is not
    // changed.
    if (mId > -1) {
      cv.put(COL_ID, mId);
    }
    cv.put(COL_SERIAL_REF, mSerialRef);
    UserDatabaseSyncAccess.withSafeDb(TAG, "updateTime", db -> {
      db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
      return null;
    });
  }

  /**
   * Check if the sync time is valid,
   * i.e., the sync time saved in object plus
   * CONFIG.auxAttendeesLifetime() is greater than
   * current time.
   *
   * @return boolean if sync time is valid
   */
  public boolean isValid() {
    long lifeTime = CONFIG.auxAttendeesLifetime();
    // For example, a sync at 1,000,000 ms with a lifetime of 60,000 ms stays valid while the
    // current time is below 1,060,000.
    return (syncTimeMs + lifeTime) > System.currentTimeMillis();
  }
}
