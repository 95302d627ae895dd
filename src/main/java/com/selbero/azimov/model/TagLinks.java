/*
 * Reads and writes attendee tag links. getTagsFor merges the current attendee's locally synced
 * tags with link rows from the current attendee database. getAttendeesLoaderFor lists the
 * attendees that carry a given tag. saveTagsFor records tag changes in the sync_tags table through
 * TagSync and leaves the link table unchanged.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class TagLinks {
    private static final String TAG = "TagLinks";

    private static final String TABLE_NAME = "attendee_tag_links";
    private static final String COL_TAG_SERIAL = "tag";
    private static final String COL_ATTENDEE_SERIAL = "attendee";

    public Collection<Tag> getTagsFor(String attendeeSerial){
        Set<Tag> tags = new HashSet<>();

        // Synced tags go in first; if TagImpl treats two tags as equal, HashSet.add keeps this
        // copy and ignores the one from the link table.
        ifCurrentAttendeeGetSyncedTags(attendeeSerial, tags);

        SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();

        // With no attendee database only the synced tags are returned; the cursor is closed by
        // try-with-resources.
        if (db != null) {
            try (Cursor query = db.query(TABLE_NAME, new String[]{COL_TAG_SERIAL}, "attendee = ? ", new String[]{attendeeSerial}, null, null, null)) {

                while (query.moveToNext()) {
                    Tag tag = new TagImpl(query.getString(0));
                    // Every tag found in the link table is reported as active.
                    tag.setActive(true);
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    protected void ifCurrentAttendeeGetSyncedTags(final String attendeeSerial, final Set<Tag> tags) {
        // The current attendee id is compared as a decimal string, so the serial passed in must
        // use the same plain form, for example "42".
        String currentAttendee = Long.toString(AttendeeApi.getInstance().getCurrentAttendeeId());
        if (attendeeSerial.equals(currentAttendee)) {
            tags.addAll(new TagSync().getTags());
        }
    }

    public SqlCursorLoader getAttendeesLoaderFor(final Tag tag) {
        Context context = Controller.getContext();
        SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();

        // When there is no attendee database, an empty loader is returned.
        if (db == null) {
            return SqlCursorLoader.emptyLoader(context);
        }

        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT attendee FROM " + TABLE_NAME + " WHERE tag = ?");
        // The tag serial is bound as a string argument to the single placeholder.
        query.sqlArgsAppend("" + tag.getSerial());
        return new SqlCursorLoader(context, query, db);
    }

    /**
     * Each tag is written to sync_tags with synced set to 0.
     */
    public void saveTagsFor(Collection<Tag> tags) {
        TagSync syncer = new TagSync();
        for (Tag tag : tags) {
            syncer.updateTag(tag);
        }
    }
}
