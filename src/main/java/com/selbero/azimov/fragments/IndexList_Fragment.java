/*
 * Lists indexes through a cursor loader. initDataset builds the row adapter and starts loader 0.
 * onCreateLoader turns the screen's Nav into a category serial, a top filter and an all-leaves
 * flag. onLoadFinished and onLoaderReset swap the cursor into the adapter, and a row click reads
 * its view's tag as a Long serial to open that index's details.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Index;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.MathUtil;

/**
 * The indexes (event types) of a category, or all of them; a row opens the index's details.
 */
public class IndexList_Fragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;

    @Override
    protected void initDataset() {
        // Title and subtitle are read from the event_type.name and event_type.subtitle columns,
        // located through Index.getProjectionIndex().
        mAdapter = new ObjectRowAdapter(requireContext(), v -> Index.launchDetailsPageFromIndexSerial((Long) v.getTag())) {
            @Override
            protected String title(Cursor cursor, long serial) {
                return cursor.getString(Index.getProjectionIndex().index("event_type.name"));
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                return cursor.getString(Index.getProjectionIndex().index("event_type.subtitle"));
            }
        };
        setListAdapter(mAdapter);
        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // rather than starting a new query.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Defaults of category -1 and top filter 0 hold when there is no Nav or it names no
        // category.
        long category = -1;
        int topFilter = 0;
        final Nav nav = getNav();
        if (nav != null) {
            if (!TextUtils.isEmpty(nav.getCategory())) {
                // -1 is the fallback handed to MathUtil.parseLong, so a category of "12" gives 12
                // and a non-numeric one stays -1.
                category = MathUtil.parseLong(nav.getCategory(), -1L);
            }
            // A negative top filter is clamped, e.g. -3 becomes 0 and 4 stays 4.
            topFilter = Math.max(nav.getTopFilter(), 0);
        }
        // With no Nav the all-leaves flag is false.
        return Index.indexesCursorLoader(getApplicationContext(), category, topFilter, nav != null && nav.getAllLeaves());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading one the loader is about to
        // close.
        mAdapter.swapCursor(null);
    }
}
