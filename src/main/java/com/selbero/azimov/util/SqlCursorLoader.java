/*
 * Runs a cursor-returning query off the main thread as an AndroidX Loader. It keeps the last
 * cursor delivered and closes each cursor it replaces, cancels or resets. Every constructor
 * reduces to a Query lambda; loadInBackground runs it, deliverResult swaps the held cursor, and
 * the start, stop and reset callbacks decide when to reload or release.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.loader.content.AsyncTaskLoader;

import com.selbero.azimov.model.Database;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * A Loader of a query on a SQLite database (the schedule database unless another is given).
 */
public class SqlCursorLoader extends AsyncTaskLoader<Cursor> {

    public interface Query {
        Cursor run();
    }

    private final Query mQuery;
    private Cursor mCursor;

    public SqlCursorLoader(Context context, Query query) {
        super(context);
        mQuery = query;
    }

    public SqlCursorLoader(Context context, SqlQuery query) {
        this(context, () -> {
            SqliteDB db = Database.getDB();
            // With no schedule database open, the loader delivers null.
            return db == null ? null : db.query(query);
        });
    }

    public SqlCursorLoader(Context context, SqlQuery query, SQLiteDatabase db) {
        this(context, () -> db.rawQuery(query.getSql(), query.getSqlArgs()));
    }

    public SqlCursorLoader(Context context, SQLiteDatabase db, String table, String[] columns,
                           String selection, String[] args, String orderBy) {
        this(context, () -> db.query(table, columns, selection, args, null, null, orderBy));
    }

    public SqlCursorLoader(Context context, SQLiteDatabase db, String sql, String[] args) {
        this(context, () -> db.rawQuery(sql, args));
    }

    /** A loader of no rows. */
    public static SqlCursorLoader emptyLoader(Context context) {
        return new SqlCursorLoader(context, () -> new MatrixCursor(new String[]{"_id"}));
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = mQuery.run();
        // Counting makes SQLite run the query here on the worker thread rather than lazily when
        // the UI first reads it.
        if (cursor != null) cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) super.deliverResult(cursor);
        // The old cursor is closed only after the new one is handed on, so a consumer never holds
        // a closed cursor; delivering the same cursor again does not close it.
        if (old != null && old != cursor && !old.isClosed()) old.close();
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) deliverResult(mCursor);
        // Reload when content changed since the last load or when nothing is held yet.
        if (takeContentChanged() || mCursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) cursor.close();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) mCursor.close();
        mCursor = null;
    }
}
