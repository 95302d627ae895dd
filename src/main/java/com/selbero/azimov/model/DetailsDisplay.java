package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The schedule database's details_display table: for each details display type (the object's
 * details_display_type), the sections its details screen shows, each a style over one data
 * extension key, with its options.
 */
public final class DetailsDisplay {

    public static final String TABLE_NAME = "details_display";

    private DetailsDisplay() {
    }

    /** A section style. */
    public interface IStyle {
        String name();
    }

    /** The app's section styles; each is stored by its lower-case name. */
    public enum EStyle implements IStyle {
        ACTION_EMAIL, ACTION_FACEBOOK, ACTION_LINKEDIN, ACTION_PHONE, ACTION_TWITTER, ACTION_WEB,
        DEEP_LINK, DEEP_LINK_FIX, DESCRIPTION_SHOW_MORE, DOCUMENTS, EMBEDDED_WEBSITE, FEEDBACK,
        GOOGLE_PLAY, LINK_REPLACE, OPEN_EXTERNAL_ANDROID, QUESTION, VIDEO;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * The data extension key the display type shows in the given style, null when it has none.
     */
    public static String getDataExtensionKey(String detailsDisplayType, String style) {
        final SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, TABLE_NAME)) {
            return null;
        }
        final SqlQuery query = new SqlQuery("SELECT data_extension_key FROM " + TABLE_NAME + " WHERE type = ? AND style = ?");
        query.sqlArgsAppend(detailsDisplayType, style);
        try (Cursor c = db.query(query)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * All the rows of the details display type, in table order: columns _id (the row's serial),
     * type, style, options, data_extension_key.
     */
    public static Cursor getDetailsDisplaysCursor(String detailsDisplayType) {
        final SqliteDB db = Database.getDB();
        if (db == null || detailsDisplayType == null || !SqliteDB.tableExists(db, TABLE_NAME)) {
            return new MatrixCursor(new String[]{"_id", "type", "style", "options", "data_extension_key"});
        }
        final SqlQuery query = new SqlQuery("SELECT rowid AS _id, type, style, options, data_extension_key FROM "
                + TABLE_NAME + " WHERE type = ? ORDER BY rowid");
        query.sqlArgsAppend(detailsDisplayType);
        return db.query(query);
    }

    /**
     * The sections of the object's details display type in the given styles: columns type,
     * style, options, data_extension_key (3).
     */
    public static Cursor getDetailsDisplaysForDataObjCursor(DataObject dataObject, List<String> styles) {
        final SqliteDB db = Database.getDB();
        if (db == null || !SqliteDB.tableExists(db, TABLE_NAME) || styles == null || styles.isEmpty()) {
            return new MatrixCursor(new String[]{"type", "style", "options", "data_extension_key"});
        }
        final SqlQuery query = new SqlQuery("SELECT type, style, options, data_extension_key FROM " + TABLE_NAME
                + " WHERE type = ? AND style IN (" + TextUtils.join(",", Collections.nCopies(styles.size(), "?")) + ")");
        query.sqlArgsAppend(dataObject.getDetailsDisplayType());
        query.sqlArgsAppend(styles.toArray(new String[0]));
        return db.query(query);
    }
}
