/*
 * Reads event category rows from the event_category table. An instance keyed by its serial fills
 * its name, picture URL, top filter reference and top category through HYDRATE_QUERY when an
 * accessor calls hydrate(). The cursor methods run their own queries on the database from
 * Database.getDB(), and the caller owns and must close each returned cursor. Most of them log the
 * error and return null when the query throws.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;

import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

public final class EventCategoryTop extends DataObject {

  private static final String TABLE_NAME = "event_category";
  private static final String TAG = "EventCategory";

  /**
   * Columns are read by position in onRow, so reordering this SELECT list changes which field each
   * value lands in.
   */
  static final RowQuery HYDRATE_QUERY = new RowQuery(
    "SELECT name, picture_url, top_filter_ref, top_category " +
    "FROM event_category " +
    "WHERE serial = ?1") {
    @Override
    protected void onRow(DataObject obj, Cursor c) throws SQLException {
      EventCategoryTop inst = (EventCategoryTop) obj;
      inst.mName = c.getString(0);
      inst.mPicture_url = SqliteDB.string(c, 1, null);
      inst.top_filter_ref_ = c.getInt(2);
      inst.top_category_ = c.getString(3);
    }
  };

  public EventCategoryTop() {
  }

  public EventCategoryTop(long serial_) {
    super(serial_);
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }


  private int top_filter_ref_;
  private String top_category_;

  @Override
  protected final void do_hydrate() {
    HYDRATE_QUERY.run(this);
  }

  public
  final int top_filter_ref() {
    // Calls hydrate() before reading, so the value comes from the row and not from the field's
    // default of 0.
    hydrate();
    return top_filter_ref_;
  }
  public
  final String top_category() {
    hydrate();
    return top_category_;
  }
  public String description() {
    return getString("description");
  }
  @Override
  public String picture_url() {
    // Queries the column again on every call instead of returning the hydrated picture field.
    return dbAscii("SELECT picture_url FROM event_category WHERE serial = "+serial(), null);
  }

  /**
   * A value of -1 selects every category, because the WHERE clause becomes the always-true literal
   * 1. Any other value restricts the rows, e.g. 3 gives WHERE top_filter_ref=3. The serial is
   * aliased _id, and rows are ordered by top category, then name.
   */
  public
  final Cursor event_categories(int topfilterref) {
    Cursor ret = null;
    try {
      String whereclause = "1";
      if (topfilterref!=-1) {
        whereclause = "top_filter_ref="+topfilterref;
      }
      SqliteDB db = Database.getDB();
      // Returns null without querying when no database is available, so callers must handle null
      // both here and after a caught failure.
      if (db == null) {
        return null;
      }
      ret = db.query(
        "SELECT serial AS _id, top_category " +
        " FROM event_category " +
        " WHERE "+whereclause+" ORDER BY top_category, name"
      );
    } catch (Throwable t) {
      Log.e("EventCategory.event_categories( "+serial()+" )", t.toString());
    }
    return ret;
  }

  /**
   * Counts the event_type links for this category. The loop keeps the value of the last row, which
   * for COUNT is its only row. Returns 0 when the query throws, including when getDB() returns
   * null.
   */
  public
  final int event_categories_types() {
    int ret = 0;
    try {
      ret = 0;
      Cursor cursor = Database.getDB().query(
        "SELECT COUNT(event_type)" +
          " FROM event_categories_types_link" +
          " WHERE event_category = " + serial()
      );
      while(cursor.moveToNext()) {
        ret = cursor.getInt(0);
      }
      cursor.close();
    } catch (Throwable t) {
      Log.e("EventCategory.event_categories_types( "+serial()+" )", t.toString());
    }
    return ret;
  }

  /**
   * Gives one row for each distinct pair of top_category and top_filter_ref. The count column is
   * the number of event_category rows sharing that top_category. Rows are ordered by top_category.
   */
  public
  final Cursor event_categories_top(  ) {
    Cursor ret = null;
    try {
      ret = Database.getDB().query(
    	"SELECT DISTINCT(ec.top_category)," +
    	" (SELECT COUNT(ecc.serial) FROM event_category ecc WHERE ec.top_category=ecc.top_category) AS count," +
        " top_filter_ref" +
        " FROM event_category AS ec" +
        " ORDER BY 1 "
        );
    } catch (Throwable t) {
      Log.e("EventCategory.event_categories_top()", t.toString());
    }
    return ret;
  }
  public
  final Cursor event_categories_name(String topfiltername) {
    Cursor ret = null;
    try {
      // escape single quotes so the name can't break out of the string literal
      ret = Database.getDB().query(
    	"SELECT name, serial FROM event_category WHERE top_category LIKE '" + String.valueOf(topfiltername).replace("'", "''") + "' ORDER BY 1"
        );
    } catch (Throwable t) {
      Log.e("EventCategory.event_categories_name()", t.toString());
    }
    return ret;
  }
  public
  final Cursor event_categories_serial() {
    Cursor ret = null;
    try {
      ret = Database.getDB().query(
    	"SELECT serial FROM event_category"
        );
    } catch (Throwable t) {
      Log.e("EventCategory.event_categories_serial()", t.toString());
    }
    return ret;
  }
}
