/*
 * Static read-only queries over data_extensions, which share the key, grouping, value and
 * serial_ref columns. One lists the groups for a key after a leading "All" entry, one lists the
 * rows of a group or of the whole key, and one maps a value back to the serial it references. The
 * ctx parameters are not read.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

//! Class for extracting data from the data_extensions table
public class DataExtension {
	public static final String ALL            = "All";
	public static final String DATA_EXTENSION_KEY_VIDEO = "videos";

	public static final String TAG = "DataExtension";
	public static final String TABLE_NAME = "data_extensions";


	public static Cursor getGroupsByKeyCursor(Context ctx, String key) {
		SqliteDB db = Database.getDB();
		// The first SELECT counts every row of the key as 'All' with sort_order 0, ahead of each
		// grouping, which falls back to 1. For example, groups A with 2 rows and B with 1 give All
		// 3, A 2, B 1.
		String sql = "SELECT 'All' AS _id, count(serial), 0 AS sort_order FROM data_extensions WHERE key = ? UNION SELECT grouping AS _id, count(serial), ifnull(sort_order,1) FROM data_extensions WHERE key = ? GROUP BY grouping ORDER BY sort_order";
		return db.query(sql, new String[]{key, key});
	}

	public static Cursor getDataExtensionsInGroupCursor(Context ctx, String key, String grouping) {
		SqliteDB db = Database.getDB();
		Cursor cur;
		String sql;
		String[] arguments;
		String baseSql = "SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref FROM data_extensions WHERE key = ?";
		// grouping must be non-null. Passing "All" drops the grouping filter and binds only the
		// key.
		if (grouping.equals(ALL)) {
			arguments = new String[] {key};
			sql = baseSql;
		} else {
			arguments = new String[] {key, grouping};
			sql = baseSql + " AND grouping = ?";
		}
		sql += " ORDER BY sort_order";
		cur = db.query(sql, arguments);
		return cur;
	}

	public static String findSerialByDataExtensionValue(Context ctx, String key, String value) {
		String refSerial = null;

		Cursor cur = null;

		try {
			// LIMIT 1 takes the first match; the result stays null when nothing matches or the
			// query throws.
			cur = Database.getDB().query("SELECT serial_ref FROM " + TABLE_NAME + " WHERE key = ? AND value = ? LIMIT 1", new String[] {key, value});

			if (cur.moveToFirst()) {
				refSerial = cur.getString(0);
			}

		} catch (Throwable e) {
			Log.e(TAG, "findSerialByDataExtensionValue", e);
		} finally {

			if (cur != null)
				cur.close();
		}

		return refSerial;
	}

}
