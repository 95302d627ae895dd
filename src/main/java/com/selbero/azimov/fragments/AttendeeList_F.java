/*
 * Shows attendees from a cursor loader, filtered by the category and top filter in the Nav. Each
 * row gives the attendee's name and a subtitle from the cursor. initDataset creates the adapter
 * and then starts loader 0, whose results are swapped into that adapter.
 * AttendeeList_Activity_Fragment overrides these loader callbacks and defers to them when it shows
 * attendees.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.MathUtil;

/**
 * The attendees of the attendee database, of one category when the Nav names one; a row opens
 * the attendee's details.
 */
public class AttendeeList_F extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;

    @Override
    protected void initDataset() {
        // The cast holds because ObjectRowAdapter.bindView stores the row's _id as a boxed Long in
        // the tag.
        mAdapter = new ObjectRowAdapter(requireContext(), v -> Attendee.launchDetailsPageFromAttendeeSerial((Long) v.getTag())) {
            @Override
            protected String title(Cursor cursor, long serial) {
                final String first = cursor.getString(Attendee.COLUMN_FIRST_NAME), last = cursor.getString(Attendee.COLUMN_LAST_NAME);
                // For example, first "Ann" with last null gives "Ann", both set gives "Ann Lee",
                // and both null gives "".
                return (first == null ? "" : first) + (first != null && last != null ? " " : "") + (last == null ? "" : last);
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                return cursor.getString(Attendee.COLUMN_SUBTITLE);
            }
        };
        setListAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // These are the values passed on when the Nav sets no category or no positive top filter;
        // -1 is also the second argument handed to MathUtil.parseLong.
        long category = -1;
        String topFilters = null;
        final Nav nav = getNav();
        if (nav != null) {
            if (!TextUtils.isEmpty(nav.getCategory())) {
                category = MathUtil.parseLong(nav.getCategory(), -1L);
            }
            // Only a positive top filter is passed, as a string; zero or less leaves it null.
            if (nav.getTopFilter() > 0) {
                topFilters = String.valueOf(nav.getTopFilter());
            }
        }
        return Attendee.getAttendeesCursorLoader(getApplicationContext(), category, topFilters);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
