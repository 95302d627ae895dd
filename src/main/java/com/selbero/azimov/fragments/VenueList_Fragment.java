/*
 * Lists venues from Venue.getTopLevelVenuesCursorLoader, limited to the category the Nav names, or
 * using NO_VENUE_CATEGORY when it names none. Each row's title is the venue's name and its
 * subtitle the street address, both read through Venue by serial. A click opens the details of the
 * venue whose serial the row view holds as its tag. Each loaded cursor goes to the adapter, and a
 * reset takes it back.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.MathUtil;

/**
 * The venues of a venue category, or the top-level venues; a row opens the venue's details.
 */
public class VenueList_Fragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;

    @Override
    protected void initDataset() {
        // The click reads the serial from the row view's tag, so that tag must be a Long.
        mAdapter = new ObjectRowAdapter(requireContext(), v -> new Venue((Long) v.getTag()).openDetails()) {
            @Override
            protected String title(Cursor cursor, long serial) {
                return new Venue(serial).name();
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                return new Venue(serial).address_street();
            }
        };
        setListAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The default, kept when the Nav has no category text.
        long category = (long) Venue.NO_VENUE_CATEGORY;
        final Nav nav = getNav();
        if (nav != null && !TextUtils.isEmpty(nav.getCategory())) {
            // The category text is parsed to a number, with the same default passed as when no
            // category is given.
            category = MathUtil.parseLong(nav.getCategory(), (long) Venue.NO_VENUE_CATEGORY);
        }
        return Venue.getTopLevelVenuesCursorLoader(getApplicationContext(), category);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Null empties the list once the loader's data goes away.
        mAdapter.swapCursor(null);
    }
}
