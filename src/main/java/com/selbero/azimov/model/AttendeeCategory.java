/*
 * Represents one row of attendee_category as a DataObject that is read from the attendee database
 * returned by AttendeeDbUtil.currentAttendeeDb(), not from the main database. Hydration loads only
 * the title into mName. The static helpers query categories through attendee_category_links and
 * return null when no attendee database is open. getCategoriesCursorLoader also narrows the result
 * by a top filter and by the permissions from Sync.getPermissions().
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class AttendeeCategory extends DataObject {

  static final String TABLE_NAME = "attendee_category";
  static final String LINKS_TABLE_NAME = TABLE_NAME + "_links";
  public static final String TYPE = TABLE_NAME;
  private static final String TAG = "AttendeeCategory";
  private static final RowQuery HYDRATE_QUERY = new RowQuery("SELECT title "
          + "FROM " + TABLE_NAME
          + " WHERE serial = ?1") {
    @Override
    protected void onRow(DataObject obj, Cursor c) throws SQLException {
      ((AttendeeCategory) obj).mName = SqliteDB.string(c, 0, null);
    }

    // Points the hydrate query at the attendee database so that do_hydrate reads the same store as
    // the static queries.
    @Override
    protected net.zetetic.database.sqlcipher.SQLiteDatabase getDb() {
      return AttendeeDbUtil.currentAttendeeDb();
    }

  };

  public AttendeeCategory(long ser) {
    super(ser);
  }

  @Override
  protected SqliteDB getSqliteDB() {
    // Wraps whichever attendee database is current each time it is called, and returns null when
    // none is open.
    SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
    if (db == null) {
      return null;
    } else {
      return new SqliteDB(db);
    }
  }

  @Override
  protected void do_hydrate() {
    HYDRATE_QUERY.run(this);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

  public void setName(String name) {
    // Marking the object hydrated together with the name makes it behave as if HYDRATE_QUERY had
    // already filled mName.
    mHydrated = true;
    mName = name;
  }

  @Override
  public String toString() {
    return name();
  }

  @Override
  public boolean equals(final Object o) {
    // Equality depends only on the exact class and the serial, so two instances loaded separately
    // for the same category are equal.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final DataObject that = (DataObject) o;
    return mSerial == that.mSerial;
  }

  /**
   * Returns an active category linked to the attendee, or null when there is no database or no
   * link. With several links the query has no ORDER BY, so whichever row SQLite returns first is
   * used.
   */
  public static AttendeeCategory getCategoryForAttendee(long attendeeSerial) {
    SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
    if (db == null) return null;
    SqlQuery sql = new SqlQuery();
    sql.sqlAppend("SELECT ac.serial as _id, ac.title ");
    sql.sqlAppend("FROM " + TABLE_NAME + " ac ");
    sql.sqlAppend("JOIN " + LINKS_TABLE_NAME + " acl ON acl.category = ac.serial AND acl.attendee = ? AND ac.active = 1");
    sql.sqlArgsAppend(Long.toString(attendeeSerial));
    AttendeeCategory category = null;
    // try-with-resources closes the cursor even when reading it throws.
    try (Cursor c = db.rawQuery(sql.getSql(), sql.getSqlArgs())) {
      if (c.moveToFirst()) {
        // The serial is read with getLong, so serials above Integer.MAX_VALUE are kept whole.
        category = new AttendeeCategory(c.getLong(0));
      }
    }
    return category;
  }

  /**
   * Runs the loader synchronously on the calling thread and counts its rows. One category gives
   * false and two give true. A failed load is logged and treated as false.
   */
  public static boolean atLeastTwoCategory(Context context) {
    boolean atLeastTwo = false;
    final SqlCursorLoader loader = getCategoriesCursorLoader(context);
    if (loader != null) {
      Cursor cursor = null;
      try {
        cursor = loader.loadInBackground();
      } catch (final Exception e) {
        Log.w(TAG, "atLeastTwoCategory", e);
      }
      if (cursor != null) {
        atLeastTwo = cursor.getCount() > 1;
        cursor.close();
      }
    }

    return atLeastTwo;
  }

  public static SqlCursorLoader getCategoriesCursorLoader(Context context) {
    return getCategoriesCursorLoader(context, null);
  }

  /**
   * Create a {@link AttendeeCategory} cursor loader
   *
   * @param topFilter only categories with users who match this top filter will be returned
   */
  public static SqlCursorLoader getCategoriesCursorLoader(Context context, String topFilter) {
    SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
    if (db == null) return null;
    SqlQuery sql = new SqlQuery();
    // DISTINCT is needed because the link and attendee joins produce one row per linked attendee
    // for each category.
    sql.sqlAppend("SELECT distinct ac.serial AS _id, ac.title, ac.picture_url ");
    sql.sqlAppend("FROM " + AttendeeCategory.TABLE_NAME + " as ac ");
    sql.sqlAppend("JOIN " + AttendeeCategory.LINKS_TABLE_NAME + " AS acl on category = ac.serial");
    if (!TextUtils.isEmpty(topFilter)) {
      sql.sqlAppend(" JOIN attendee AS a ON acl.attendee = a.serial");
      // The whole topFilter string is bound to a single placeholder, so it matches exactly one
      // uid, compared without regard to case.
      sql.sqlAppend(" JOIN attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE");
      sql.sqlArgsAppend(topFilter);
    }
    // The permission joins are LEFT joins, so attendees with no permission rows get a NULL
    // p.permission and still pass the WHERE clause below.
    final boolean permissionTableExists = Attendee.permissionTablesExist();
    if (permissionTableExists) {
      sql.sqlAppend(" JOIN attendee AS at ON acl.attendee = at.serial");
      sql.sqlAppend(" LEFT JOIN attendee_permission_links" +
              " AS apl ON at.serial = apl.attendee ");
      sql.sqlAppend(" LEFT JOIN permission AS p ON p.serial = apl.permission");
    }
    sql.sqlAppend(" WHERE ac.active = 1");
    if (permissionTableExists) {
      // The permission strings are joined with "','" and wrapped in quotes, so ["a","b"] becomes
      // IN ('a','b'). An empty list becomes IN (''), which leaves only the IS NULL branch.
      String whereInPermission = TextUtils.join("','", Sync.getPermissions());
      sql.sqlAppend(" AND (p.permission IN ('" + whereInPermission + "') " +
              "OR p.permission IS NULL)");
    }
    sql.sqlAppend(" ORDER BY ac.sort_order, ac.title");
    return new SqlCursorLoader(context, sql, db);
  }

  @Override
  public String getNavPath() {
    return "/attendees";
  }
}
