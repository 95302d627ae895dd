/*
 * Keeps the user's map pins in a SQLite database of their own, apart from the schedule database.
 * open builds the helper and the writable handle that every other method reads through mDb, so
 * calls must come between open and close; close releases both and nulls them. Rows are found by
 * their _id, which each query binds as an argument.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own store of what the user keeps across events: the pins (user locations) the
 * user dropped on the map. Open it, use it, close it.
 */
public class PersistentStorage {

    private static final String DB_NAME = "persistent_storage.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_USER_LOCATION = "user_location";

    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    public void open(Context context) {
        // The application context keeps the helper from holding on to an activity; onCreate runs
        // only when the file does not exist yet, during the first getWritableDatabase.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_USER_LOCATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, latitude REAL, longitude REAL, resource TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        mDb = mHelper.getWritableDatabase();
    }

    public void close() {
        if (mHelper != null) {
            mHelper.close();
        }
        mDb = null;
        mHelper = null;
    }

    public void removeUserLocation(long id) {
        // An id with no row deletes nothing, without error.
        mDb.delete(TABLE_USER_LOCATION, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void renameUserLocationTitle(long id, String title) {
        final ContentValues values = new ContentValues();
        values.put("title", title);
        // Only the title column is written; a missing id updates no row.
        mDb.update(TABLE_USER_LOCATION, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void changeUserLocationResource(long id, String resource) {
        final ContentValues values = new ContentValues();
        values.put("resource", resource);
        mDb.update(TABLE_USER_LOCATION, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * @return the pin's title, null when there is no such pin
     */
    public String getUserLocationTitle(long id) {
        try (Cursor c = mDb.query(TABLE_USER_LOCATION, new String[]{"title"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // The cursor closes with the try block on both outcomes.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
