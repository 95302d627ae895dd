package com.selbero.azimov.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.util.EnumSet;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The SQL database util class, used for SQL specific operations and static helper methods
 * for such operations.
 */
public class DatabaseUtil {

    // the class TAG
    private static final String TAG = "DatabaseUtil";

    /**
     * Elements are joined with commas using toString, for example {A, B} gives "A,B". An empty set
     * gives an empty string. The order is the EnumSet's ordinal order.
     */
    public static String createProjection(EnumSet<?> set) {
        StringBuilder b = new StringBuilder();

        for (Object e : set) {
            if (b.length() > 0) {
                b.append(",");
            }
            b.append(e.toString());
        }

        return b.toString();
    }

    /**
     * determine whether or not the passed db connection is actually open and
     * valid for queries.
     */
    public static boolean isDatabaseOpen(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Check for the existence of the table.
     *
     * @param db the input database.
     * @param tableName the input table name.
     *
     * @return a boolean indicating of the table exists or not.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {

        boolean result = false;

        Cursor cursor = null;

        try {
            // The name is bound as a parameter. Any tbl_name match counts, which includes indexes
            // and triggers on that table.
            cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tableName});

            if ((cursor != null) && (cursor.getCount() > 0)) {
                result = true;
            }
        } catch (SQLException sqlEx) {
            Log.d(TAG, sqlEx.getMessage());
            // The finally block still closes the cursor before this return.
            return result; // early out and short-circuit return
        } finally {
            closeCursor(cursor); // close the cursor
        }

        return result;
    }

    /**
     * Safely close the cursor
     *
     * @param cursor the cursor to close, may be null
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void cursorRowToContentValues(Cursor cursor, ContentValues values) {
    	
    	// Only the first row is copied, and the cursor is moved to it. Existing keys in values
    	// with the same names are overwritten.
    	if (!cursor.isClosed() && cursor.getCount() >=1) { // has rows
    		cursor.moveToFirst();
    		String columnNames[] = cursor.getColumnNames();
    		int length = columnNames.length;
    		for (int i = 0; i < length; i++) {
    			switch (cursor.getType(i)) {
    				case Cursor.FIELD_TYPE_NULL: values.putNull(columnNames[i]); break;
    				// Integers are read with getLong, so the full 64-bit range is kept.
    				// Floats are read with getFloat and lose double precision.
    				case Cursor.FIELD_TYPE_INTEGER: values.put(columnNames[i], cursor.getLong(i)); break;
    				case Cursor.FIELD_TYPE_FLOAT: values.put(columnNames[i], cursor.getFloat(i)); break;
    				case Cursor.FIELD_TYPE_BLOB: values.put(columnNames[i], cursor.getBlob(i)); break;
    				case Cursor.FIELD_TYPE_STRING:
    				default:
    					values.put(columnNames[i], cursor.getString(i));
    					break;
    			}
    		}
    	}
    }
}
