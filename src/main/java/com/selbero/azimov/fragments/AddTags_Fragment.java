/*
 * Builds the tag list from the attendee's own tags, followed by every distinct tag in
 * attendee_tag_links that is not already among them. The tags are shown by serial in a
 * multiple-choice list, with the active ones checked. mTags and the list rows share positions, and
 * save relies on that to copy each row's checked state back to its tag before handing the whole
 * list to TagLinks.saveTagsFor.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Picks the tags of an attendee (/tags_selection, serial = the attendee): every tag in use is
 * offered, the attendee's own are checked; Save keeps the choice for the tag sync.
 */
public class AddTags_Fragment extends AzimovList_F {

    private final List<Tag> mTags = new ArrayList<>();

    @Override
    protected void initDataset() {
        setHasOptionsMenu(true);
        final Nav nav = getNav();
        // Without a Nav or serial, the list starts with no own tags, so only the database's tags
        // are offered.
        final Collection<Tag> own = nav != null && nav.getSerial() != null
                ? new TagLinks().getTagsFor(nav.getSerial()) : new ArrayList<>();

        // Clearing first keeps a repeated initDataset, such as after the view is recreated, from
        // doubling the list.
        mTags.clear();
        mTags.addAll(own);
        final SQLiteDatabase db = AttendeeDbUtil.currentAttendeeDb();
        // When no attendee database is open, only the attendee's own tags are listed.
        if (db != null) {
            try (Cursor c = db.rawQuery("SELECT DISTINCT tag FROM attendee_tag_links ORDER BY tag", null)) {
                while (c.moveToNext()) {
                    final Tag tag = new TagImpl(c.getString(0));
                    // contains uses the tags' equals, so a database tag is skipped only when it
                    // compares equal to one the attendee already owns.
                    if (!mTags.contains(tag)) {
                        mTags.add(tag);
                    }
                }
            }
        }

        final List<String> names = new ArrayList<>();
        for (Tag tag : mTags) {
            // Each row shows the tag's serial, at the same position as the tag in mTags.
            names.add(tag.getSerial());
        }
        final ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mTags.size(); i++) {
            // The checked state comes from isActive, so the attendee's active tags start out
            // checked.
            list.setItemChecked(i, mTags.get(i).isActive());
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.button1) {
            save();
            // Saving happens before going back, so the choice is stored before the screen leaves.
            requireActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void save() {
        final ListView list = getListView();
        for (int i = 0; i < mTags.size(); i++) {
            // Rows are matched to tags by position, so the list order must stay as built.
            // Unchecked tags are saved too, marked inactive.
            mTags.get(i).setActive(list.isItemChecked(i));
        }
        new TagLinks().saveTagsFor(mTags);
    }
}
