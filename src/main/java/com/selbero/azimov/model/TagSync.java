/*
 * Keeps a local table of tag states that are waiting to be synced, with one row per tag serial.
 * updateTag stores a tag as unsynced, markSynced flags matching rows once they are sent, and
 * getTags reads every row back. Each database step runs through UserDatabaseSyncAccess.withSafeDb
 * with this class's tag and an operation name.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class TagSync {
    public static final String TAG = "TagSync";
    private static final String COL_ACTIVE = "active";
    private static final String COL_SERIAL = "serial";
    private static final String COL_SYNCED = "synced";

    public static final String TABLE_NAME = "sync_tags";

    /**
     * serial is the primary key, so each tag has at most one row; the code writes only 0 or 1 into
     * synced.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + "" + COL_ACTIVE + " INTEGER, "
            + "" + COL_SERIAL + " TEXT PRIMARY KEY, "
            + "" + COL_SYNCED + " INTEGER " +
            ");";

    /**
     * Save the tag to the synced tags table.
     */
    public void updateTag(final Tag tag) {
        final ContentValues cv = new ContentValues();
        // The boolean is stored as 1 or 0, and getTags turns it back into a boolean by comparing
        // the value with 1.
        cv.put(COL_ACTIVE, tag.isActive());
        cv.put(COL_SERIAL, tag.getSerial());
        cv.put(COL_SYNCED, 0);

        UserDatabaseSyncAccess.withSafeDb(TAG, "updateTag", database -> {
            // CONFLICT_REPLACE overwrites an existing row with the same serial, so saving a tag
            // again stores the new active value and resets synced to 0.
            database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return null;
        });
    }

    /**
     * Mark the tags corresponding to the sql query string as synced
     */
    public void markSynced(String tagQuery) {
        final ContentValues cv = new ContentValues();
        cv.put(COL_SYNCED, 1);

        UserDatabaseSyncAccess.withSafeDb(TAG, "markSynced", database -> {
            // tagQuery is inserted as written inside IN (...), so it must be a valid SQL list or
            // subquery of serials, for example '5','7'.
            database.update(TABLE_NAME, cv, COL_SERIAL + " in (" + tagQuery + ")", null);
            return null;
        });
    }

    /**
     * Get all the tags stored in the synced tags table.
     */
    public Collection<Tag> getTags() {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getTags", new ArrayList<>(), database -> {
            final List<Tag> tags = new ArrayList<>();
            final String columns[] = new String[]{COL_ACTIVE, COL_SERIAL};
            final Cursor query = database.query(TABLE_NAME, columns, null, null, null, null, null);

            while (query.moveToNext()) {
                // Column indexes follow the columns array: index 0 is active and index 1 is
                // serial.
                final Tag tag = new TagImpl(query.getString(1));
                tag.setActive(query.getInt(0) == 1);
                tags.add(tag);
            }
            query.close();

            return tags;
        });
    }
}
