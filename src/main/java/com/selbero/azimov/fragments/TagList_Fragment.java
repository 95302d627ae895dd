/*
 * Lists the attendees linked to the tag whose serial is in the screen's Nav. initDataset installs
 * an empty string adapter, wires row clicks and starts loader 0. onCreateLoader asks TagLinks for
 * the tag's attendee cursor, or returns an empty loader when there is no serial. Each finished
 * load rebuilds two parallel lists, attendee serials and display names, index for index, so a
 * clicked position maps straight to its serial.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendees that carry one tag (/tags_list, serial = the tag); a row opens the attendee.
 */
public class TagList_Fragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Kept in step with the adapter: entry i is the serial of row i, which the click listener
     * relies on.
     */
    private final List<Long> mSerials = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void initDataset() {
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener((parent, view, position, id) ->
                Attendee.launchDetailsPageFromAttendeeSerial(mSerials.get(position)));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Nav nav = getNav();
        if (nav == null || nav.getSerial() == null) {
            return SqlCursorLoader.emptyLoader(getApplicationContext());
        }
        return new TagLinks().getAttendeesLoaderFor(new TagImpl(nav.getSerial()));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Both lists are cleared before refilling so that a reload never appends duplicates.
        mSerials.clear();
        mAdapter.clear();
        if (data != null) {
            // Rewinding to -1 makes the loop start at the first row even if the cursor was read
            // before.
            data.moveToPosition(-1);
        }
        while (data != null && data.moveToNext()) {
            // Column 0 holds the attendee serial; the names are then read through Attendee, not
            // from the cursor.
            final Attendee attendee = new Attendee(data.getLong(0));
            mSerials.add(attendee.serial());
            final String first = attendee.firstName(), last = attendee.lastName();
            // Inserts a space only when both names exist: "Ada" and null give "Ada", and two nulls
            // give an empty row.
            mAdapter.add((first == null ? "" : first) + (first != null && last != null ? " " : "") + (last == null ? "" : last));
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mSerials.clear();
        mAdapter.clear();
    }
}
