package com.selbero.azimov.util;

import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The legacy wrapper of the schedule database (Database.getDB()) and its column helpers.
 */
public class SqliteDB {

    private static final Map<String, Boolean> FIELDS = new HashMap<>();
    private static final Map<String, Boolean> TABLES = new HashMap<>();
    /** The database the two caches describe: a new schedule database (an update, another event) empties them. */
    private static SQLiteDatabase sCachedFor;

    private final SQLiteDatabase mDb;

    public SqliteDB(SQLiteDatabase db) {
        mDb = db;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return mDb;
    }

    public Cursor query(String sql) {
        return mDb.rawQuery(sql, null);
    }

    public Cursor query(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }

    public Cursor query(SqlQuery query) {
        return mDb.rawQuery(query.getSql(), query.getSqlArgs());
    }

    public Cursor select(String table, String[] projection, String where, String[] args,
                         String groupBy, String having, String orderBy) {
        return mDb.query(table, projection, where, args, groupBy, having, orderBy);
    }

    /** The first column of the first row, def when there is none. */
    public int getInt(String table, String column, String where, String[] args,
                      String groupBy, String having, String orderBy, int def) {
        Cursor c = select(table, new String[]{column}, where, args, groupBy, having, orderBy);
        try {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : def;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row, def when there is none. */
    public long getLong(String table, String column, String where, String[] args,
                        String groupBy, String having, String orderBy, long def) {
        Cursor c = select(table, new String[]{column}, where, args, groupBy, having, orderBy);
        try {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : def;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row, def when there is none. */
    public String getString(String table, String column, String where, String[] args,
                            String groupBy, String having, String orderBy, String def) {
        Cursor c = select(table, new String[]{column}, where, args, groupBy, having, orderBy);
        try {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getString(0) : def;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row, null when there is none. */
    public byte[] getBlob(String table, String column, String where, String[] args,
                          String groupBy, String having, String orderBy) {
        Cursor c = select(table, new String[]{column}, where, args, groupBy, having, orderBy);
        try {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getBlob(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The number of rows of the table. */
    public int count(String table) {
        Cursor c = query("SELECT COUNT(*) FROM " + table);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** The first column of the first row, null when there is none. */
    public String getString(String sql) {
        Cursor c = query(sql);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row, null when there is none. */
    public String getString(SqlQuery query) {
        Cursor c = query(query);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row as a number, null when there is none. */
    public Double get_double(String sql) {
        Cursor c = query(sql);
        try {
            return c != null && c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The first column of the first row as a stored UTC date-time, null when there is none. */
    public Date get_datetime(String sql) {
        return DateUtil.datetime_from_utc(getString(sql));
    }

    /** Whether the current schedule database's table has the column ("table.column" or "column"). */
    public static synchronized boolean fieldExists(String table, String field) {
        String column = field.contains(".") ? field.substring(field.indexOf('.') + 1) : field;
        String key = table + "." + column;
        SqliteDB db = com.selbero.azimov.model.Database.getDB();
        if (db == null) return false;
        forDatabase(db);
        Boolean known = FIELDS.get(key);
        if (known != null) return known;
        boolean exists = false;
        Cursor cursor = db.query("PRAGMA table_info(" + table + ")");
        try {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) exists = true;
            }
        } finally {
            cursor.close();
        }
        FIELDS.put(key, exists);
        return exists;
    }

    /** Whether the database's table has the column. */
    public static boolean fieldExists(SqliteDB db, String table, String field) {
        if (db == null) return false;
        String column = field.contains(".") ? field.substring(field.indexOf('.') + 1) : field;
        Cursor cursor = db.query("PRAGMA table_info(" + table + ")");
        try {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /** sql when the table has the field, else the default value. */
    public static String fieldExistsOrDefaultSql(String table, String field, String def, String sql) {
        return fieldExists(table, field) ? sql : def;
    }

    public static synchronized boolean tableExists(SqliteDB db, String table) {
        if (db == null) return false;
        forDatabase(db);
        Boolean known = TABLES.get(table);
        if (known != null) return known;
        boolean exists = tableExistNoCache(db, table);
        TABLES.put(table, exists);
        return exists;
    }

    private static void forDatabase(SqliteDB db) {
        if (db.mDb != sCachedFor) {
            FIELDS.clear();
            TABLES.clear();
            sCachedFor = db.mDb;
        }
    }

    public static boolean tableExistNoCache(SqliteDB db, String table) {
        if (db == null) return false;
        Cursor c = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static String string(Cursor c, int index, String def) {
        return c.isNull(index) ? def : c.getString(index);
    }

    public static Double doubleObj(Cursor c, int index) {
        return c.isNull(index) ? null : c.getDouble(index);
    }

    public static int safe_int(Cursor c, int index) {
        return c.isNull(index) ? 0 : c.getInt(index);
    }

    /** The column's stored UTC date-time, null when it is null or does not parse. */
    public static Date datetime(Cursor c, int index) {
        return c.isNull(index) ? null : DateUtil.datetime_from_utc(c.getString(index));
    }

    /** The date as the schedule database stores date-times (UTC "yyyy-MM-dd HH:mm:ss"). */
    public static String datetime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /** "?,?,?" for count placeholders. */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }
}
