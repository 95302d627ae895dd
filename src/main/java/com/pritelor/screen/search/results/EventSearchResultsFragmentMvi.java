package com.pritelor.screen.search.results;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The sessions whose name or subtitle holds the Nav's search query (/search_results), by name; a
 * row opens the session.
 */
public class EventSearchResultsFragmentMvi extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private ObjectRowAdapter mAdapter;

    @Override
    protected void initDataset() {
        mAdapter = new ObjectRowAdapter(requireContext(), v -> ReplaceInfoUtil.post(new Nav(new Event((Long) v.getTag())))) {
            @Override
            protected String title(Cursor cursor, long serial) {
                return cursor.getString(1);
            }

            @Override
            protected String subtitle(Cursor cursor, long serial) {
                return cursor.getString(2);
            }
        };
        setListAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Nav nav = getNav();
        final String term = nav != null ? nav.getSearchQuery() : null;
        if (TextUtils.isEmpty(term)) {
            return SqlCursorLoader.emptyLoader(getApplicationContext());
        }
        final String like = "%" + term + "%";
        final SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT serial AS _id, name, subtitle FROM event WHERE name LIKE ? OR subtitle LIKE ? ORDER BY name");
        query.sqlArgsAppend(like, like);
        return new SqlCursorLoader(getApplicationContext(), query);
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
