/*
 * Loads a key/value table from a SQLCipher database into an in-memory map when the object is
 * built. Keys are trimmed and lowercased, so lookups through getString ignore case and surrounding
 * spaces. An empty stored value falls back to the row's default column. String lookups are served
 * from the map, while getBlob always queries the database directly.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Locale;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Simple KeyValue Table Model Class
 */
public class KeyValueDbTable {

  private static final String TAG = "KeyValueDbTable";
  // Storage for a key/value table, keys MUST be lowercase/uppercase insensitive
  private final HashMap<String, String> cachedSettings = new HashMap<>();
  /**
   * These indexes follow the projection order used in rebuildMemoryCache: key, value, then
   * default.
   */
  private static final int COLUMN_KEY = 0;
  private static final int COLUMN_VALUE = 1;
  private static final int COLUMN_DEFAULT = 2;
  private final SQLiteDatabase mDb;
  private final String mTableName;
  private final String mKeyFieldName;
  private final String mValueFieldName;
  private final String mDefaultFieldName;

  public KeyValueDbTable(SQLiteDatabase db, String tableName,
      String keyField, String valueField, String defaultField) {
    mDb = db;
    mTableName = tableName;
    mKeyFieldName = keyField;
    mValueFieldName = valueField;
    mDefaultFieldName = defaultField;
    rebuildMemoryCache();
  }

  /** Parse all the associated keys and values into the in memory cache */
  public void rebuildMemoryCache() {
    // Returning here leaves the cache as it was, so a closed database or missing table keeps the
    // old entries, or none on first load.
    if (mDb == null || !mDb.isOpen() || !SqliteDB.tableExistNoCache(new SqliteDB(mDb),
        mTableName)) {
      return;
    }
    cachedSettings.clear(); // make sure we start with a clean slate if this ever is reran
    Cursor c = null;
    try {
      c = mDb.query(mTableName,
          new String[]{mKeyFieldName, mValueFieldName, mDefaultFieldName},
          null,
          null,
          null,
          null,
          null);
      while (c.moveToNext()) {
        try {
          String what = c.getString(COLUMN_KEY);
          if (Util.hasValue(what)) {
            // Example: a stored key " Theme " is cached as "theme", and getString applies the same
            // trim and lowercase, so getString("THEME") finds it.
            what = what.trim().toLowerCase(Locale.US);

            if (c.getType(COLUMN_VALUE) == Cursor.FIELD_TYPE_BLOB) {
              // blobs are only recorded as present or absent
              cachedSettings.put(what, String.valueOf(!c.isNull(COLUMN_VALUE)));
            } else {
              String value = c.getString(COLUMN_VALUE);
              // An empty value falls back to the default column. If that is null too, null is
              // cached, and getString later returns null instead of throwing.
              if (value == null || value.length() == 0) {
                value = c.getString(COLUMN_DEFAULT);
              }
              cachedSettings.put(what, value);
            }
          }
        } catch (Exception e) {
          // A failing row is logged and skipped, so one bad row does not stop the remaining rows
          // from loading.
          Log.w(TAG, "rebuildMemoryCache()", e);
        }
      }
    } finally {
      DatabaseUtil.closeCursor(c);
    }
  }

  public boolean isDbOpen() {
    return mDb != null && mDb.isOpen();
  }

  public String getString(String key)
      throws KeyNotFoundException {
    if (key == null) {
      throw new KeyNotFoundException();
    }

    // An empty map triggers a reload on every call, so a table with no rows is queried again on
    // each lookup.
    if (cachedSettings == null || cachedSettings.isEmpty()) {
      rebuildMemoryCache();
    }

    key = key.trim().toLowerCase(Locale.US);
    if (!cachedSettings.containsKey(key)) {
      throw new KeyNotFoundException("No cached value for: " + key);
    }

    return cachedSettings.get(key);
  }

  public byte[] getBlob(String key)
      throws KeyNotFoundException {
    // Verify that the db is open
    if (mDb == null || !mDb.isOpen()) {
      // A closed or absent database yields an empty array rather than KeyNotFoundException.
      return new byte[0];
    }

    Cursor c = null;
    try {
      // The key is matched with LIKE, which in SQLite ignores ASCII case by default, in line with
      // the lowercased cache keys. The limit of 1 keeps only the first matching row.
      c = mDb.query(mTableName,
          new String[]{mValueFieldName, mDefaultFieldName},
          mKeyFieldName + " LIKE ?",
          new String[]{key},
          null,
          null,
          null,
          "1");
      if (c != null && c.getCount() > 0 && c.moveToFirst()) {
        byte[] data = c.getBlob(0);
        // An empty value falls back to the default column's blob, which is returned as is even
        // when null.
        if (data == null || data.length == 0) {
          data = c.getBlob(1);
        }
        return data;
      }
      throw new KeyNotFoundException("No blob value for: " + key);
    } catch (SQLiteException sle) {
      // SQLite errors reach callers as KeyNotFoundException, with the original exception as the
      // cause.
      throw new KeyNotFoundException(sle);
    } finally {
      DatabaseUtil.closeCursor(c);
    }
  }

  // Custom Exception class for key not found side of things.
  public static class KeyNotFoundException extends Exception {

    KeyNotFoundException() {
    }

    KeyNotFoundException(Throwable throwable) {
      super(throwable);
    }

    KeyNotFoundException(String message) {
      super(message);
    }

  }
}
