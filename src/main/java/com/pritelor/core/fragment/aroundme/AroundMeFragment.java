/*
 * Lists the venues that have a position, with each row's distance in metres as its subtitle. Rows
 * are ordered by nearness when a location is known and by name otherwise. The location is fixed
 * once when the dataset is set up, and both the loader's query and the adapter's subtitles read
 * it, so they use the same point. The loader delivers its cursor to the adapter, and a tap opens
 * the details of the venue whose serial is the tapped row's tag.
 */
package com.pritelor.core.fragment.aroundme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * What is around the user (/around_me): the venues that have a position, nearest first, measured
 * from the Nav's location or else the device's last known one.
 */
public class AroundMeFragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;
    private Location mHere;

    @Override
    protected void initDataset() {
        // The location is read before the loader starts, because onCreateLoader orders by it.
        mHere = whereAmI();
        mAdapter = new ObjectRowAdapter(requireContext(), v -> new Venue((Long) v.getTag()).openDetails()) {
            @Override
            protected String title(Cursor cursor, long serial) {
                // Column 1 is name, following the query's order: _id, name, gps_lat, gps_long.
                return cursor.getString(1);
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                // Without a location there is no distance, and the subtitle is null.
                if (mHere == null) {
                    return null;
                }
                final float[] meters = new float[1];
                // Gives the distance in metres, rounded to a whole number: 1234.6 becomes "1235
                // m".
                Location.distanceBetween(mHere.getLatitude(), mHere.getLongitude(), cursor.getDouble(2), cursor.getDouble(3), meters);
                return Math.round(meters[0]) + " m";
            }
        };
        setListAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @SuppressLint("MissingPermission")
    private Location whereAmI() {
        final Nav nav = getNav();
        // A location carried by the Nav wins over the device's.
        if (nav != null && nav.getLocation() != null) {
            return nav.getLocation();
        }
        final LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            // Among the enabled providers, keeps the last-known fix with the latest time. The
            // result is null when no provider has a fix.
            for (String provider : lm.getProviders(true)) {
                final Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            // Without location permission the list still loads, ordered by name and with no
            // distances.
            return null;
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT serial AS _id, name, gps_lat, gps_long FROM venue"
                + " WHERE gps_lat IS NOT NULL AND gps_long IS NOT NULL AND gps_lat <> 0 AND gps_long <> 0");
        if (mHere != null) {
            // Squared degrees are enough to order by nearness.
            query.sqlAppend(" ORDER BY (gps_lat - ?) * (gps_lat - ?) + (gps_long - ?) * (gps_long - ?)");
            final String lat = String.valueOf(mHere.getLatitude());
            final String lng = String.valueOf(mHere.getLongitude());
            // The four placeholders bind in order of appearance: both latitude terms, then both
            // longitude terms.
            query.sqlArgsAppend(lat, lat, lng, lng);
        } else {
            query.sqlAppend(" ORDER BY name");
        }
        return new SqlCursorLoader(getApplicationContext(), query);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // On reset the adapter drops its cursor, so it keeps no reference to data the loader is
        // releasing.
        mAdapter.swapCursor(null);
    }
}
