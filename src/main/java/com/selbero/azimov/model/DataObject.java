/*
 * Provides the abstract base for database-backed records such as events, venues, attendees and
 * index entries, each identified by a serial in the table that getTableName() names. Subclasses
 * supply the table name and do_hydrate(). hydrate() runs do_hydrate() once to fill the cached name
 * and picture fields, and most other getters query the current row on every call. Placeholder
 * templates flow from formatObjectValues to parseMatch, which resolves each key from a table
 * column, a special case or a data_extensions row, or hands dotted keys to parseSplitMatch. Static
 * factories map short types, table names and navigation paths to concrete subclasses. The loader
 * builders produce cursors for parents, related items and categories.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.LegacyFavoritesUtil;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Apart from the fields filled by hydration and the cached original serial, an instance holds no
 * row data, so getString, getInt, getLong, subtitle() and similar reads reflect the database at
 * call time rather than a snapshot.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class DataObject {

    public static final String KEY_NAME = "name";

    public static final String VIRTUAL_COLUMN_TABLE_NAME = "table_name";
    public static final String VIRTUAL_COLUMN_VIDEO_LINK = "video_link";

    private static final String TAG = "DataObject";

    public static final String KEY_SERIAL = "serial";

    /**
     * Sentinel stored by the no-argument constructor and returned by the serial lookups when
     * nothing matches; exist() compares against it.
     */
    public static final int NO_SERIAL = -1;

    /**
     * Row key in getTableName(), also the serial_ref of this object's data_extensions rows and the
     * value bound into every per-object query below.
     */
    protected long mSerial;
    protected String mName;
    /**
     * Filled on the first non-empty read in original_serial() and reused afterwards.
     */
    protected String mOriginalSerial;
    protected String mPicture_url;
    protected String mPictureBigUrl;
    /**
     * Starts true; isFavoritable() hydrates before reading it, so do_hydrate() can change it
     * first.
     */
    protected boolean mFavoritable = true;

    /**
     * Set by hydrate() before do_hydrate() runs and cleared by invalidate().
     */
    boolean mHydrated = false;

    @Override
    public int hashCode() {
        // Combines the serial with the type string, e.g. serial 7 of the base type gives 7 * 31 +
        // "DataObject".hashCode().
        return (int) this.mSerial * 31 + (getType() != null ? getType().hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Identity is class plus serial only: two Event objects with serial 5 are equal whether or
        // not either is hydrated, while an Event and a Venue that share serial 5 are not.
        if (o == null || getClass() != o.getClass()) return false;

        DataObject that = (DataObject) o;

        return this.mSerial == that.mSerial;

    }

    /**
     * Every instance query in this class that goes through this hook can be redirected by
     * overriding it; the static helpers, RowQuery and categoriesCursorLoaderForDetails call
     * Database.getDB() directly instead.
     */
    protected SqliteDB getSqliteDB() {
        return Database.getDB();
    }

    public DataObject(long mSerial) {
        super();

        this.mSerial = mSerial;
    }

    /**
     * Objects made this way carry NO_SERIAL, so per-row reads find no row.
     */
    protected DataObject() {
        mSerial = NO_SERIAL;
    }

    /**
     * Replaces each placeholder token in formattedOutput with a value of this object and returns
     * the new text; a null input gives null. demoMode is passed on as parseMatch's urlEncode flag,
     * so in demo mode the tokens are expected in percent-encoded form and the substituted values
     * are URL-encoded too.
     */
    public String formatObjectValues(Context ctx, String formattedOutput, Map<String, String> syncRules,
                                     boolean demoMode) {
        if (formattedOutput == null) {
            return null;
        }

        // The normal pattern accepts one or more words joined by '.' or '|', e.g. "{:name:}",
        // "{:e.title:}" or "{:phone|none:}". The demo pattern allows only a single optional dot,
        // so keys with a '|' fallback are not matched in demo mode.
        String regex = demoMode ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[\\.\\|]?\\w*)+:\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(formattedOutput);

        // The matcher keeps scanning the original text while formattedOutput is reassigned.
        // Because parseMatch replaces every occurrence of a token, a token that appears twice is
        // fully substituted on its first match, and the second find changes nothing.
        while (matcher.find()) {
            String match = matcher.group();
            // Strips the delimiters, e.g. "{:e.title:}" becomes "e.title".
            String matchCleaned = match.replace(demoMode ? "%7B%3A" : "{:", "")
                    .replace(demoMode ? "%3A%7D" : ":}", "");

            // Replace the reserved simple key with the serial field
            String keyToCheck = matchCleaned.equals("uid")
                    ? "serial"
                    : matchCleaned;

            formattedOutput = parseMatch(ctx, formattedOutput, syncRules, match, keyToCheck, demoMode);
        }
        return formattedOutput;
    }

    /**
     * Compares against getType(), so the answer follows whatever type string the runtime class
     * reports.
     */
    public boolean isType(String type) {
        return getType().equals(type);
    }

    /**
     * Read from the legacy favorites store by type and serial, independently of isFavorite(),
     * which this base class always answers false.
     */
    public int getFavoriteStatus() {
        return LegacyFavoritesUtil.getFavoriteStatus(Controller.getInstance(), getType(), serial());
    }

    /**
     * The branches in parentCursorLoader, relatedCursorLoader, the category loaders and
     * getPlaceholderType compare against "event", "event_type" and "venue", which this base value
     * never matches.
     */
    public String getType() {
        return "DataObject";
    }

    /**
     * Used as the key prefix in parseMatch, as the table_name value of data_extensions rows and as
     * the default details display type.
     */
    public String getTypeShort() {
        return "do";
    }

    public boolean isFavorite() {
        return false;
    }

    public boolean isFavoritable() {
        hydrate();

        return mFavoritable;
    }

    /**
     * Does nothing here, and isFavorite() stays false.
     */
    public void setFavorite(Context ctx) {
    }

    public void removeFavorite(Context ctx) {
    }

    /**
     * Resolves one placeholder key and substitutes it. The key's own-type prefix is stripped
     * first. A two-part dotted key goes to parseSplitMatch, and longer dotted keys are left
     * unchanged. Otherwise the value comes from a real column, then "name", then
     * "start_time_display", then a data extension with that key. Example: "{:name:}" on an object
     * with no name column and name() "Ann" becomes "Ann".
     */
    protected String parseMatch(Context ctx, String formattedOutput, Map<String, String> replaceRules,
                                String match, String key, boolean urlEncode) {
        // a key may carry a fallback value after a '|'
        String[] keyParts = key.split("\\|");
        String column = keyParts[0];
        String value = "";
        // Makes "do.name" on this base resolve like "name"; String.replace removes every
        // occurrence of the prefix text, not only the leading one.
        if (column.startsWith(getTypeShort() + ".")) {
            column = column.replace(getTypeShort() + ".", "");
        }

        String result;
        if (column.indexOf(".") != -1) {
            String[] columnParts = column.split("\\.");
            // "index" is rewritten so that "{:index.name:}" is checked against event_type objects.
            if (columnParts.length == 2) {
                String type = columnParts[0];
                result = parseSplitMatch(formattedOutput, replaceRules, match, column,
                        type.equals("index") ? "event_type" : type, columnParts[1], urlEncode);
            }
            else {
                // Keys with three or more dotted parts leave the output as it was.
                result = formattedOutput;
            }
        }
        else {
            // A real column takes precedence over every special case below, so a table with its
            // own name column uses that value rather than name().
            if (SqliteDB.fieldExists(getSqliteDB(), getTableName(), column)) {
                value = getString(column);
                // A null column becomes "", so the token is erased rather than left in place.
                if (value == null) {
                    value = "";
                }
                if (replaceRules != null) {
                    // Rules are regular expressions keyed by column, and every match is deleted,
                    // e.g. rule "\\s+" turns "A B" into "AB".
                    String rule = replaceRules.get(column);
                    if (!TextUtils.isEmpty(rule)) {
                        value = value.replaceAll(rule, "");
                    }
                }
            }
            else if (column.equals("name")) {
                value = name();
                if (value == null) {
                    // A null name is shown with the opted-out attendee wording from SEMANTICS.
                    value = SEMANTICS.optedOutAttendeeName();
                }
            }
            else if ("start_time_display".equals(column)) {
                // On any object that is not an Event the value stays "", so the token is erased.
                if (this instanceof Event) {
                    value = ((Event) this).getDateTimeFormatted();
                }
            }
            else {
                // A null result here leaves the token untouched in the output.
                value = getDataExtensionByKey(column);
            }

            if (value != null) {
                if (urlEncode) {
                    try {
                        // If encoding fails, it is only logged and the raw value is substituted.
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "parseMatch", e);
                    }
                }
                result = formattedOutput.replace(match, value);
            }
            else {
                result = formattedOutput;
            }
        }
        // The fallback after '|' applies only when the whole output ended up empty. For example,
        // the template "{:phone|none:}" with an empty phone gives "none", but "Tel:
        // {:phone|none:}" gives "Tel: ".
        return TextUtils.isEmpty(result) && keyParts.length >= 2 ? keyParts[1] : result;
    }

    /**
     * Substitutes only when type names this object's own type, one of event, venue or event_type.
     * In every other case, and when the column value is empty, the output is returned unchanged
     * and the token stays. Replace rules here are looked up by the whole dotted key, e.g.
     * "event.title", not by the bare column.
     */
    protected String parseSplitMatch(String formattedOutput, Map<String, String> replaceRules, String match,
                                     String key, String type, String column, boolean urlEncode) {
        if ("event".equals(type) && isType("event") || "venue".equals(type) && isType("venue")
                || "event_type".equals(type) && isType("event_type")) {
            String value = getString(column);
            if (Util.hasValue(value)) {
                if (Util.hasValue(replaceRules)) {
                    String rule = replaceRules.get(key);
                    if (Util.hasValue(rule)) {
                        value = value.replaceAll(rule, "");
                    }
                }
                if (urlEncode) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "parseMatch: UnsupportedEncodingException when encoding column value.");
                    }
                }
                return formattedOutput.replace(match, value);
            }
        }
        return formattedOutput;
    }

    /**
     * Returns an empty loader rather than null when either database layer is missing, so callers
     * always get something to start.
     */
    public SqlCursorLoader getDataExtensionsByKeyCursorLoader(String key) {
        Context ctx = Controller.getContext();

        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB == null) {
            return SqlCursorLoader.emptyLoader(ctx);
        }
        SQLiteDatabase db = sqliteDB.getSQLiteDatabase();
        if (db == null) {
            return SqlCursorLoader.emptyLoader(ctx);
        }

        SqlQuery query = getDataExtensionsByKeySqlQuery(key);

        return new SqlCursorLoader(ctx, query, db);
    }

    /**
     * sort_order is aliased as _id, the column name Android cursor adapters require. Rows are
     * matched by short type, not by table name, and by serial_ref. Arguments are appended in
     * placeholder order: key, short type, serial.
     */
    protected SqlQuery getDataExtensionsByKeySqlQuery(String key) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial"
                + " FROM data_extensions"
                + " WHERE key = ?"
                + " AND table_name = ?"
                + " AND serial_ref = ?"
                + " ORDER BY sort_order");
        query.sqlArgsAppend(key);
        query.sqlArgsAppend(getTypeShort());
        query.sqlArgsAppend(Long.toString(serial()));

        return query;
    }

    public String getDataExtensionByKey(String key) {
        SqlQuery query = getDataExtensionsByKeySqlQuery(key);

        Cursor cursor = null;
        try {
            SqliteDB sqliteDB = getSqliteDB();
            if (sqliteDB != null) {
                cursor = sqliteDB.query(query);
            }
            // Only the first row by sort_order is used.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(1); // 1 is the column for value
            }
        }
        catch (Exception e) {
            // Any exception during the query yields null, and the cursor is still closed in
            // finally.
            Log.w(TAG, "getDataExtensionByKey: " + e.getMessage());
        }
        finally {
            DatabaseUtil.closeCursor(cursor);
        }

        return null;
    }

    /**
     * The caller owns the returned cursor and must close it; the result is null when there is no
     * database or the query throws SQLException. In this projection key is at index 1 and value at
     * index 2, unlike the by-key query.
     */
    public Cursor getAllDataExtensionsCursor(Context ctx) {
        SqlQuery query = getAllDataExtensionsSqlQuery();

        try {
            SqliteDB sqliteDB = getSqliteDB();
            if (sqliteDB != null) {
                return sqliteDB.query(query);
            }
        }
        catch (SQLException e) {
            Log.w(TAG, e.getMessage());
        }
        return null;
    }

    protected SqlQuery getAllDataExtensionsSqlQuery() {
        SqlQuery query = new SqlQuery();
        query.sqlAppend(
                "SELECT sort_order as _id, key, value, title, subtitle, link, picture_url, table_name, serial_ref"
                        + " FROM data_extensions"
                        + " WHERE table_name = ?"
                        + " AND serial_ref = ?"
                        + " ORDER BY sort_order");
        query.sqlArgsAppend(getTypeShort());
        query.sqlArgsAppend(Long.toString(serial()));

        return query;
    }

    protected SqlQuery getDataExtensionsByTitleSqlQuery(String title) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref"
                + " FROM data_extensions"
                + " WHERE title LIKE ?"
                + " AND table_name = ?"
                + " AND serial_ref = ?"
                + " ORDER BY sort_order");
        // This is a substring match, e.g. title "Video" also matches "Promo Video Clip".
        query.sqlArgsAppend("%" + title + "%");
        query.sqlArgsAppend(getTypeShort());
        query.sqlArgsAppend(Long.toString(serial()));

        return query;
    }

    /**
     * True when at least one extension title contains the text; false when there is no database or
     * the query throws SQLException.
     */
    public boolean hasDataExtensionByTitle(Context ctx, String title) {
        SqlQuery query = getDataExtensionsByTitleSqlQuery(title);
        Cursor cursor = null;
        boolean value = false;
        try {
            SqliteDB sqliteDB = getSqliteDB();
            if (sqliteDB != null) {
                cursor = sqliteDB.query(query);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    value = true;
                }
                cursor.close();
            }
        }
        catch (SQLException e) {
            Log.w(TAG, e.getMessage());
        }
        return value;
    }

    /**
     * the original serial for this object
     */
    public String original_serial() {
        // An empty value is re-queried just like null, so an object without an original serial
        // reads the database on every call.
        if (TextUtils.isEmpty(mOriginalSerial)) {
            mOriginalSerial = getString("original_serial");
        }
        return mOriginalSerial;
    }

    /**
     * gets the serial of an object from the original serial
     *
     * @param table           the table name e.g. 'event' or 'event_type'
     * @param originalSerial the id to search for
     * @return the serial of the object or NO_SERIAL if not set or not found
     */
    public static long getSerial_from_originalSerial(String table,
                                                     String originalSerial) {
        // Only the four listed table names are accepted, because the name is concatenated into the
        // SQL below; any other name gives NO_SERIAL.
        if ((table == null) || (originalSerial == null)) {
            return NO_SERIAL;
        }

        switch (table) {
            case "event":
            case "venue":
            case "attendee":
            case "event_type":
                break;
            default:
                table = null;
                break;
        }

        // check the table
        if (table == null) {
            return NO_SERIAL;
        }

        // Quotes are doubled to form an SQL literal, e.g. O'Neil becomes 'O''Neil'. db_long reads
        // the serial as a double and truncates it to a long.
        return db_long("SELECT serial FROM " + table + " WHERE original_serial = '"
                        + originalSerial.replace("'", "''") + "'",
                NO_SERIAL);

    }

    /**
     * gets the object based on the short type, e.g. 'e' or 'et', etc.
     *
     * @param shortType       the short type
     * @param serial the serial
     * @return the object or null if not supported
     */
    public static DataObject getObjectShort(String shortType, long serial) {
        // A null shortType throws NullPointerException from the string switch. "et" maps to Index,
        // matching "event_type" in getObjectByTableName.
        switch (shortType) {
            case "e":
                return new Event(serial);
            case "a":
                return new Attendee(serial);
            case "v":
                return new Venue(serial);
            case "et":
                return new Index(serial);
            default:
                Log.e(TAG, "Object type unknown: " + shortType);
                return null;
        }
    }

    /**
     * gets the object for a given table name
     *
     * @param type    the table name
     * @param serial the serial
     * @return the object (Event, Attendee, Venue or Index) or null if not supported
     */
    public static DataObject getObjectByTableName(String type, long serial) {
        // Unknown names return null without logging, unlike getObjectShort.
        switch (type) {
            case "event":
                return new Event(serial);
            case "venue":
                return new Venue(serial);
            case "attendee":
                return new Attendee(serial);
            case "event_type":
                return new Index(serial);
            default:
                return null;
        }
    }

    /**
     * Names the table that getString, getInt, getLong, getImage and exist() read for this object's
     * row.
     */
    public abstract String getTableName();

    public String getString(String column) {
        return getString(column, null);
    }

    public String getString(String column,
                            String defaultValue) {
        return getString(column, defaultValue, getTableName(), mSerial);
    }

    /**
     * Takes an explicit table and serial, so callers can read a row other than this object's own.
     * defaultValue is passed to the database helper and applied again here if the helper still
     * returns null, so a missing row or missing database gives the default.
     */
    public String getString(String column,
                            String defaultValue, String tableName,
                            long serial) {
        SqliteDB sqliteDB = getSqliteDB();
        String value = null;
        if (sqliteDB != null) {
            value = sqliteDB.getString(tableName, column,
                    "serial = ?",
                    new String[]{String.valueOf(serial)},
                    null,
                    null, null, defaultValue);
        }

        if (value == null) {
            return defaultValue;
        }
        else {
            return value;
        }
    }

    /**
     * Same row lookup as getString, reading an Integer; without a database it returns
     * defaultValue.
     */
    public Integer getInt(String column, Integer defaultValue) {
        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null) {
            return sqliteDB.getInt(getTableName(), column,
                    "serial = ?",
                    new String[]{String.valueOf(mSerial)},
                    null,
                    null, null, defaultValue);
        }

        return defaultValue;
    }

    public long getLong(String column,
                        long defaultValue) {

        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null) {
            return sqliteDB.getLong(getTableName(), column,
                    "serial = ?",
                    new String[]{String.valueOf(mSerial)},
                    null,
                    null, null, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Reads a blob and decodes it. BitmapFactory returns null for bytes it cannot decode, and any
     * Throwable raised while decoding, such as an out-of-memory error, is logged and also gives
     * null.
     */
    public Bitmap getImage(String column) {

        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null) {
            byte[] bytes = sqliteDB.getBlob(getTableName(), column,
                    "serial = ?",
                    new String[]{String.valueOf(mSerial)},
                    null,
                    null, null);

            if (bytes != null) {
                try {
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                catch (Throwable ex) {
                    Log.w(TAG, "getImage(" + column + ")", ex);
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * A null result gives defaultValue while an empty string stays empty, unlike the two-argument
     * db_string where an empty string also becomes the default.
     */
    @Deprecated
    public static String db_ascii(String query, String defaultValue) {
        return db_string(query, defaultValue, "");
    }

    public String dbAscii(String query, String defaultValue) {
        return dbString(query, defaultValue, "");
    }

    /**
     * With two arguments both null and "" map to defaultValue, e.g. db_string(q, "n/a") returns
     * "n/a" for an empty column.
     */
    @Deprecated
    public static String db_string(String query, String defaultValue) {
        return db_string(query, defaultValue, defaultValue);
    }

    public String dbString(String query, String defaultValue) {
        return dbString(query, defaultValue, defaultValue);
    }

    /**
     * The query text runs as given through Database.getDB(); the instance dbString goes through
     * getSqliteDB() instead.
     */
    @Deprecated
    public static String db_string(String query, String defaultValue,
                                   String emptyValue) {
        String value = null;
        SqliteDB sqliteDB = Database.getDB();
        if (sqliteDB != null) {
            value = sqliteDB.getString(query);
        }
        if (value == null) {
            return defaultValue;
        }
        else if (value.equals("")) {
            return emptyValue;
        }

        return value;
    }

    public String dbString(String query, String defaultValue, String emptyValue) {
        String value = null;
        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null) {
            value = sqliteDB.getString(query);
        }
        if (value == null) {
            return defaultValue;
        }
        else if (value.equals("")) {
            return emptyValue;
        }

        return value;
    }

    /**
     * A missing database or a null result gives defaultValue.
     */
    static Double db_double(String query, Double defaultValue) {
        Double value = null;
        SqliteDB sqliteDB = Database.getDB();
        if (sqliteDB != null) {
            value = sqliteDB.get_double(query);
        }

        if (value == null) {
            return defaultValue;
        }
        else {
            return value;
        }
    }

    /**
     * Values arrive as doubles and intValue() truncates toward zero, e.g. 3.9 becomes 3; a missing
     * database or a null result gives defaultValue.
     */
    public static int db_int(String query, int defaultValue) {
        Double value = null;
        SqliteDB sqliteDB = Database.getDB();
        if (sqliteDB != null) {
            value = sqliteDB.get_double(query);
        }

        if (value == null) {
            return defaultValue;
        }
        else {
            return value.intValue();
        }
    }

    /**
     * Same path as db_int, truncated with longValue(), e.g. 12.0 becomes 12.
     */
    public static long db_long(String query, long defaultValue) {
        Double value = null;
        SqliteDB sqliteDB = Database.getDB();
        if (sqliteDB != null) {
            value = sqliteDB.get_double(query);
        }

        if (value == null) {
            return defaultValue;
        }
        else {
            return value.longValue();
        }
    }

    /**
     * The serial as text, e.g. "42"; an object built without a serial gives "-1".
     */
    public String uid() {
        return String.valueOf(mSerial);
    }

    public String getNavPath() {
        return "";
    }

    public long serial() {
        return mSerial;
    }

    /**
     * Loads the cached fields that name(), picture_url(), picture_big_url() and isFavoritable()
     * return; it is reached through hydrate().
     */
    protected abstract void do_hydrate();

    protected void hydrate() {
        if (!mHydrated) {
            // The flag is set before do_hydrate() runs, so a hydrating getter called from inside
            // do_hydrate() does not recurse, and a do_hydrate() that throws is not retried until
            // invalidate().
            mHydrated = true;
            do_hydrate();
        }
    }

    public boolean exist() {
        // Reads the serial column of this row; a missing row yields NO_SERIAL and so false.
        return getLong(KEY_SERIAL, NO_SERIAL) != NO_SERIAL;
    }

    public String name() {
        hydrate();
        return mName;
    }

    public String subtitle() {
        // Queried on each call rather than cached by hydration; returns "" when missing.
        return getString("subtitle", "");
    }

    public String picture_url() {
        hydrate();

        return mPicture_url;
    }

    public String picture_big_url() {
        hydrate();

        return mPictureBigUrl;
    }

    /**
     * Slashes are removed before matching, e.g. "/venues/" gives a venue Category. A null path
     * throws NullPointerException from replace.
     */
    public static DataObject getObjectFromPath(String path, long itemIx) {
        switch (path.replace("/", "")) {
            case "event":
                return new Event(itemIx);
            case "event_category":
            case "event_categories":
            case "events":
                return new EventCategoryTop(itemIx);
            case "venue":
                return new Venue(itemIx);
            case "venue_category":
            case "venue_categories":
            case "venues":
                return new Category("venue_category", itemIx);
            case "attendee":
            case "messages":
                return new Attendee(itemIx);
            case "meeting":
                return new Meeting(itemIx);
            case "index":
            case "event_type":
                return new Index(itemIx);
            case "indexes":
            case "index_category":
            case "index_categories":
                return new IndexCategory(itemIx);
            default:
                return null;
        }
    }

    /**
     * Uses the same path normalization as getObjectFromPath. Category paths are not mapped here
     * and give NO_SERIAL.
     */
    public static long getSerialFromPathAndOriginalSerial(String path, String
            originalSerial) {
        switch (path.replace("/", "")) {
            case "event":
                return Event.getSerial_from_originalSerial(originalSerial);
            case "venue":
                return Venue.getSerial_from_originalSerial(originalSerial);
            case "attendee":
            case "messages":
                return Attendee.getSerial_from_originalSerial(originalSerial);
            case "meeting":
                return Meeting.getSerial_from_originalSerial(originalSerial);
            case "index":
            case "event_type":
                return Index.getSerial_from_originalSerial(originalSerial);
            default:
                return NO_SERIAL;
        }
    }

    public long getSerial() {
        return mSerial;
    }

    /**
     * Builds a query for this object's parents. Each branch has one placeholder, bound to this
     * serial below.
     */
    public SqlCursorLoader parentCursorLoader(Context ctx) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT DISTINCT ");

        // An event's parents are events linked through event_event_links with this event as the
        // child. GROUP BY event.serial collapses the duplicate rows that the category joins can
        // produce.
        if (getType().equals("event")) {
            query.sqlAppend(Event.getProjectionEvents().columnsSql());
            query.sqlAppend(" FROM event");
            query.sqlAppend(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
            query.sqlAppend(" LEFT JOIN venue ON event.venue = venue.serial");
            query.sqlAppend(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent" +
                    ".serial");

            // With category colors enabled, joins each event to its categories that have a
            // non-empty background color. Inner joins drop events without such a category, while
            // the LEFT form keeps them.
            boolean isEventCategoryColorEnabled = CONFIG.enableCategoryColorInSchedule();
            if (isEventCategoryColorEnabled) {
                if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                    query.sqlAppend(" LEFT");
                }
                query.sqlAppend(" JOIN event_event_category_links AS main_event_event_category_links ON "
                        + "main_event_event_category_links.event = event.serial");

                if (CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                    query.sqlAppend(" LEFT");
                }

                query.sqlAppend(" JOIN event_category AS main_event_category ON main_event_category" +
                        ".serial = main_event_event_category_links.event_category AND "
                        + "main_event_category.background_color<>''");
            }

            query.sqlAppend(" WHERE event_event_links.event_child = ?");

            if (isEventCategoryColorEnabled && !CONFIG.categoryColorInScheduleAllowLeftJoin()) {
                // This filter removes rows with no colored category when the joins are inner.
                query.sqlAppend(" AND main_event_category.background_color IS NOT NULL");
            }
            query.sqlAppend(" GROUP BY event.serial");
        }
        else if (getType().equals("event_type")) {
            query.sqlAppend(Index.getProjectionIndex().columnsSql());
            query.sqlAppend(" FROM event_type");
            query.sqlAppend(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent " +
                    "= event_type.serial");
            query.sqlAppend(" LEFT JOIN event_type_event_type_category_links ON event_type.serial" +
                    "=event_type_event_type_category_links.event_type");
            query.sqlAppend(" LEFT JOIN event_type_category ON event_type_category.serial" +
                    "=event_type_event_type_category_links.event_type_category");
            query.sqlAppend(" WHERE event_type_event_type_links.event_type_child = ?");
            query.sqlAppend(" GROUP BY event_type.serial");
            query.sqlAppend(" ORDER BY event_type_category.sort_order, " +
                    "event_type_event_type_category_links.group_name, event_type_category.name" +
                    ", event_type.sort_order " +
                    "NULLS LAST, " +
                    "event_type.name_index " +
                    "COLLATE NOCASE, " +
                    "event_type.name COLLATE NOCASE");
        }
        else if (getType().equals("venue")) {
            // A venue's parent comes back as a single row whose _id is parent_ref, and only when
            // parent_ref is above zero.
            query.sqlAppend("venue.parent_ref _id");
            query.sqlAppend(" FROM venue");
            query.sqlAppend(" WHERE venue.serial = ?");
            query.sqlAppend(" AND venue.parent_ref > 0");
        }

        query.sqlArgsAppend(Long.toString(serial()));

        // Unlike getDataExtensionsByKeyCursorLoader, this loader is built without an explicit
        // database handle.
        return new SqlCursorLoader(ctx, query);
    }

    /**
     * Returns null when no related query applies or there is no database, so callers must check
     * before use.
     */
    public SqlCursorLoader relatedCursorLoader(Context ctx) {
        String sql = null;
        String[] args = null;

        if (getType().equals("event")) {
            String related = ((Event) this).related();
            if (!TextUtils.isEmpty(related)) {
                // the related field is a comma separated list of ids
                sql = "SELECT " + Event.getProjectionEvents().columnsSql() + " FROM event" + " LEFT JOIN venue ON " +
                        "event.venue"
                        + " = venue.serial" + " LEFT JOIN venue AS main_parent " + "ON venue.venue_main_ref"
                        + " = main_parent.serial WHERE event.serial" + " IN (" +
                        related
                        + ") " +
                        " ORDER BY event.time_start";
            }
        }
        else if (getType().equals("venue") &&
                SqliteDB.tableExistNoCache(getSqliteDB(), "venue_related_venue_links")) {
            // The link table is checked without the cache on every call; ?1 binds this venue's
            // serial.
            args = new String[]{Long.toString(serial())};
            sql = "select related_venue as _id from venue_related_venue_links"
                    + " where "
                    + "venue = ?1";
        }

        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null && sql != null) {
            return new SqlCursorLoader(ctx, sqliteDB.getSQLiteDatabase(), sql, args);
        }
        else {
            return null;
        }
    }

    /**
     * Lists the categories attached to this object. num counts the links of each category across
     * all objects through the all_links self-join, e.g. a category on five events shows 5. Any
     * type other than event or event_type uses the venue tables.
     */
    public SqlCursorLoader categoriesCursorLoaderForDetails(Context ctx) {
        SqlQuery query = new SqlQuery();
        String linkTable, catTable, linkCol;
        String showOnDetail = "";
        if (getType().equals("event")) {
            linkTable = "event_event_category_links";
            catTable = "event_category";
            linkCol = "event";
            // The show_on_detail filter applies only to events, and only when that column exists.
            if (SqliteDB.fieldExists("event_category", "show_on_detail")) {
                showOnDetail = " AND cat.show_on_detail = 1";
            }
        }
        else if (getType().equals("event_type")) {
            linkTable = "event_type_event_type_category_links";
            catTable = "event_type_category";
            linkCol = "event_type";
        }
        else {
            linkTable = "venue_venue_category_links";
            catTable = "venue_category";
            linkCol = "venue";
        }

        // Link table columns are named after the tables they point to, so links.<catTable> joins
        // to cat.serial and links.<linkCol> matches this object.
        query.sqlAppend("SELECT DISTINCT cat.serial AS _id, " +
                        "count(all_links." + linkCol + ") as num, " +
                        "cat.name, " +
                        "cat.picture_url FROM " + linkTable
                        + " links JOIN " + catTable + " cat " +
                        "ON links." + catTable + " = cat.serial "
                        + "LEFT JOIN " + linkTable + " all_links "
                        + "ON all_links." + catTable + " = cat.serial "
                        + "WHERE links." + linkCol + " = ?1"
                        + showOnDetail
                        + " "
                        + "GROUP BY cat.serial "
                        + " ORDER BY "
                        + "cat.sort_order ASC, "
                        + "cat.name COLLATE NOCASE ASC"
        );
        query.sqlArgsAppend(Long.toString(serial()));

        // Uses Database.getDB() directly, bypassing any getSqliteDB() override; without a database
        // it returns an empty loader.
        SqliteDB sqliteDB = Database.getDB();
        if (sqliteDB == null) {
            return SqlCursorLoader.emptyLoader(ctx);
        }
        return new SqlCursorLoader(ctx, query, sqliteDB.getSQLiteDatabase());
    }

    /**
     * Returns the category names joined by ", ", e.g. "Music, Talks"; gives "" when there is no
     * database.
     */
    public String categoriesCSV() {
        SqlQuery query = new SqlQuery();
        String linkTable, catTable, linkCol;
        if (getType().equals("event")) {
            linkTable = "event_event_category_links";
            catTable = "event_category";
            linkCol = "event";
        }
        else if (getType().equals("event_type")) {
            linkTable = "event_type_event_type_category_links";
            catTable = "event_type_category";
            linkCol = "event_type";
        }
        else {
            linkTable = "venue_venue_category_links";
            catTable = "venue_category";
            linkCol = "venue";
        }

        // GROUP BY on this object's link column makes the concatenation come back as a single row.
        query.sqlAppend("SELECT "
                        + "group_concat(cat.name, ', ') "
                        + "FROM " + linkTable + " "
                        + "links "
                        + "JOIN " + catTable + " cat "
                        + "ON links." + catTable + " = cat.serial "
                        + "WHERE links." + linkCol + " = ?1 "
                        + "GROUP BY "
                        + "links." + linkCol + " "
                        + "ORDER BY "
                        + "cat.sort_order ASC, "
                        + "cat.name COLLATE NOCASE ASC"

        );
        query.sqlArgsAppend(Long.toString(serial()));

        SqliteDB sqliteDB = getSqliteDB();
        if (sqliteDB != null) {
            return sqliteDB.getString(query);
        }
        else {
            return "";
        }
    }

    /**
     * builds the picture url for social shares
     *
     * @return the url for the picture
     */
    public String buildSharePictureUrl(Context ctx) {
        // Prefers the large picture, then the small one, then the app icon; both picture getters
        // hydrate first.
        String url = picture_big_url();
        if (TextUtils.isEmpty(url)) {
            url = picture_url();
        }

        // if there is still nothing, then use the app icon
        if (TextUtils.isEmpty(url)) {
            return buildShareAppPictureUrl(ctx);
        }
        else {
            return url;
        }
    }

    /**
     * builds the url to the app icon
     *
     * @param ctx the context
     * @return the string url
     */
    public static String buildShareAppPictureUrl(Context ctx) {
        // Fills the two path segments with the current app's app code and event code, obtained
        // through AppInfoProvider.
        AppInfo appInfo = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo();

        return String.format("https://assets.app-cdn.example/apps/%s/%s/appicon.png", appInfo.getAppCode(),
                appInfo.getEventCode());
    }

    /**
     * Builds raw SQL with no bound arguments. Example: key "video", serials "42", table "e" yields
     * "... WHERE de.serial_ref = 42 AND de.table_name = 'e' AND de.key = 'video' ...". It returns
     * the first row by sort_order, giving link when value is null.
     */
    public static String getDataExtensionByKeyQuery(String key, String serials, String tableName) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT IFNULL(de.value,de.link)");
        sql.append(" FROM ").append("data_extensions de");
        sql.append(" WHERE de.serial_ref = ").append(serials);
        sql.append(" AND de.table_name = '").append(tableName).append("'");
        sql.append(" AND de.key = '").append(key).append("'");
        sql.append(" ORDER BY de.sort_order");
        sql.append(" LIMIT 1");

        return sql.toString();
    }

    public boolean hasDetailDisplayTypeCol() {
        return false;
    }

    public String getDetailsDisplayType() {
        // Falls back to the short type when the column is absent or null.
        return getString("details_display_type", getTypeShort());
    }

    /**
     * Type strings are compared with TextUtils.equals, so a null type gives GENERIC. Index entries
     * are classed by substring, e.g. display type "et_speakers" contains "et_speak" and gives
     * SPEAKER.
     */
    public ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
        if (TextUtils.equals(getType(), "event")) {
            return ViewUtil.PLACEHOLDER_TYPE.EVENT;
        }
        else if (TextUtils.equals(getType(), "event_type")) {
            String detailDisplayType = getDetailsDisplayType();
            if (detailDisplayType.contains("et_speak")) {
                return ViewUtil.PLACEHOLDER_TYPE.SPEAKER;
            }
            else if (detailDisplayType.contains("et_exhib")) {
                return ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR;
            }
            else {
                return ViewUtil.PLACEHOLDER_TYPE.INDEX;
            }
        }
        else if (TextUtils.equals(getType(), "venue")) {
            return ViewUtil.PLACEHOLDER_TYPE.VENUE;
        }
        else {
            return ViewUtil.PLACEHOLDER_TYPE.GENERIC;
        }
    }

    /**
     * checks if there are any rows in the table
     *
     * @param table the table to check
     * @return true when the table is empty, false when it contains data
     */
    public static boolean isTableEmpty(String table) {
        // A missing database counts as empty; the row count is read through getInt with a default
        // of 0.
        SqliteDB sqliteDB = Database.getDB();
        return (sqliteDB == null) || (sqliteDB.getInt(table, "count(*)", null, null, null, null, null, 0) <= 0);
    }

    /**
     * Marks the object for lazy reload
     */
    public void invalidate() {
        // Cached fields keep their old values until the next hydrating getter runs do_hydrate()
        // again.
        mHydrated = false;
    }

    /**
     * open details for this object
     */
    public void openDetails() {
        // Posts on the event bus; whichever subscriber handles ReplaceInfo performs the
        // navigation, so nothing opens within this call.
        Nav nav = new Nav(this);
        BusProvider.post(new ReplaceInfo(nav));
    }

    /**
     * Holds one SQL string fixed at construction.
     */
    static class Query {
        protected final String mSql;

        Query(String sql) {
            this.mSql = sql;
        }
    }

    /**
     * Runs mSql for one object and hands the first row to onRow. By default the serial is the only
     * bound argument, and subclasses can override args() to bind others.
     */
    protected abstract static class RowQuery extends Query {
        protected RowQuery(String sql) {
            super(sql);
        }

        /**
         * Text used when logging a failure, e.g. "hydrate( 42 )".
         */
        protected String signature(DataObject object) {
            return "hydrate( " + object.serial() + " )";
        }

        protected String[] args(DataObject object) {
            return new String[]{Long.toString(object.serial())};
        }

        /**
         * Does nothing without an open database. Only the first row reaches onRow, and the cursor
         * is closed in finally even when onRow throws. Any Throwable is logged and swallowed, so a
         * failed row leaves the object's fields as they were.
         */
        public void run(DataObject object) {
            SQLiteDatabase db = getDb();
            if (db == null) return;
            if (!db.isOpen()) return;

            try {
                Cursor crs = db.rawQuery(mSql, args(object));
                try {
                    if (crs != null) {
                        if (crs.moveToFirst()) {
                            onRow(object, crs);
                        }
                    }
                } finally {
                    if (crs != null) crs.close();
                }
            } catch (Throwable ex) {
                Log.w(TAG, signature(object), ex);
            }
        }

        /**
         * Fetched again on each run from the shared Database.getDB(), not from the object's
         * getSqliteDB().
         */
        protected SQLiteDatabase getDb() {
            SqliteDB sqliteDB = Database.getDB();
            if (sqliteDB != null) {
                return sqliteDB.getSQLiteDatabase();
            }
            return null;
        }

        /**
         * Receives the cursor already positioned on its first row; run() closes it afterwards.
         */
        protected abstract void onRow(DataObject object,
                                      Cursor crs) throws SQLException;
    }

    /**
     * the registration requirement for this object
     */
    public int getRegistrationRequirement() {
        // The base class answers 0.
        return 0;
    }

    /**
     * The base class returns 0 and changes nothing.
     */
    public int moveToNextStatus(Context ctx, int status) {
        return 0;
    }
}
