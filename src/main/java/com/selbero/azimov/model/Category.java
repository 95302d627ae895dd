/*
 * Category rows live in a table whose name is given at construction and form a tree through
 * parent_ref. An instance fills its name, picture URL, sort order and top filter reference through
 * a row query built on first use. Static helpers read single fields by serial. Instance methods
 * test for or list direct children and collect leaf descendants up to three levels down, logging
 * any failure and returning false or an empty set.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

public class Category extends DataObject {
	public static       String TAG        = "Category";
	public static       String KEY_SERIAL = "com.selbero.azimov.model.Category.KEY_SERIAL";
	private             String mTableName;
	private             String mSortOrder;
	private             int    mTopFilterRef;
	/**
	 * Built per instance on the first do_hydrate, because its SQL embeds this instance's table
	 * name.
	 */
	private RowQuery HYDRATE_QUERY;

	public Category(String tableName, long serial) {
		super(serial);
		mTableName = tableName;
	}

	@Override
	public String getTableName() {
		return mTableName;
	}

	@Override
	protected void do_hydrate() {
		if (HYDRATE_QUERY == null) {
			initQuery();
		}

		HYDRATE_QUERY.run(this);
	}

	protected void initQuery() {
		// The column order here must match the cursor indexes 0 to 3 read in onRow.
		HYDRATE_QUERY = new RowQuery("SELECT name, picture_url,  sort_order, top_filter_ref  FROM " + mTableName + " WHERE serial = ?1") {
			@Override
			protected void onRow(DataObject dataOjbectToHydrate, Cursor result) throws SQLException {
				Category ec = (Category) dataOjbectToHydrate;
				ec.mName = SqliteDB.string(result, 0, null);
				ec.mPicture_url = SqliteDB.string(result, 1, null);
				ec.mSortOrder = SqliteDB.string(result, 2, null);
				ec.mTopFilterRef = SqliteDB.safe_int(result, 3);
			}
		};
	}

	public static String getName(String tableName, long serial) {
		// The serial is concatenated into the SQL as a number, and the table name as given.
		return db_ascii("SELECT name FROM " + tableName + " WHERE serial=" + serial, "");
	}

	public static long getParentSerial(String tableName, long serial) {
		return db_int("SELECT parent_ref FROM " + tableName + " WHERE serial=" + serial, 0);
	}

	public boolean hasChildren(Context ctx) {
		boolean retval = false;
		// COUNT(*) yields a single row, so the loop only tests whether that count is above zero.
		String query = "SELECT COUNT(*) FROM " + getTableName() + " WHERE parent_ref=" + serial();
		try {
			Cursor countCur = Database.getDB().query(query);
			while (countCur.moveToNext()) {
				if (countCur.getInt(0) > 0) {
					retval = true;
					break;
				}
			}
			countCur.close();
		} catch (Throwable e) {
			Log.e(TAG, "hasChildren( " + serial() + " )", e);
		}
		return retval;
	}

	public Set<Long> getChildren(Context ctx) {
		Set<Long> childrenSet = new HashSet<Long>();
		try {
			String query = "SELECT serial FROM " + getTableName() + " WHERE parent_ref=" + serial();
			Cursor cur = Database.getDB().query(query);
			while (cur.moveToNext()) {
				childrenSet.add(cur.getLong(0));
			}
			cur.close();

		} catch (Throwable e) {
			Log.e(TAG, "hasChildren( " + serial() + " )", e);
		}
		return childrenSet;
	}

	public Set<Long> getLeavesCategories(Context ctx) {
		// Level 2 covers children and grandchildren.
		return getLeavesCategories(ctx, 2);
	}

	public Set<Long> getLeavesCategories(Context ctx, int level) {
		Set<Long> ids = new HashSet<Long>();
		try {
			SqlQuery q = new SqlQuery();

			// When the show_in_filters column exists, the second-level branch and the exclusion
			// subquery below consider only rows with show_in_filters=1.
			String extra = (SqliteDB.fieldExists(Database.getDB(), getTableName(), "show_in_filters")) ? " AND show_in_filters=1" : "AND 1";

			// Level 1 or less matches direct children only, 2 adds grandchildren, and 3 or more
			// adds great-grandchildren. Every branch binds the same serial argument.
			q.sqlAppend("SELECT ec.serial FROM " + getTableName() + " ec WHERE (   ec.parent_ref = ? ");
			String ser = Long.toString(serial());
			q.sqlArgsAppend(ser);
			if (level > 1) {
				// AND binds tighter than OR, so the filter clause applies only to this grandchild
				// branch and not to direct children.
				q.sqlAppend("   OR ec.parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?)" + extra);
				q.sqlArgsAppend(ser);
			}
			if (level > 2) {
				q.sqlAppend("   OR ec.parent_ref in (SELECT serial FROM " + getTableName() + " WHERE parent_ref IN (SELECT serial FROM " + getTableName() + " WHERE parent_ref = ?))");
				q.sqlArgsAppend(ser);
			}
			// Drops any category that is some row's parent, so only leaves remain. For the chain 1
			// → 2 → 3 at level 2, only 3 is returned. A parent whose children all have
			// show_in_filters=0 still counts as a leaf.
			q.sqlAppend(" ) AND ec.serial NOT IN (SELECT parent_ref FROM " + getTableName() + " WHERE 1 " + extra + ")");

			Cursor cur = Database.getDB().query(q);
			if (cur != null) {
				while (cur.moveToNext()) {
					ids.add(cur.getLong(0));
				}
				cur.close();
			}
		} catch (Throwable e) {
			Log.e(TAG, "getLeavesCategories", e);
		}
		return ids;
	}
}
