/*
 * Fills its list from a cursor loader over action links, filtered by the section, parent reference
 * and page in the Nav it was opened with. The loader also gets whether the activity is a tablet or
 * in landscape in dual-pane mode. initDataset creates the adapter before it starts loader 0, so
 * onLoadFinished and onLoaderReset always find it set. The adapter's row-selected callback keeps
 * at most one row marked.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

/**
 * The action links (tiles, rows, banners) of a section of the schedule database's action_links
 * table (/action_links, /action_tiles); a link opens its target through the adapter.
 */
public class ActionLinks_Fragment extends AzimovList_F implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Told which row was picked while the dual pane shows, so the row stays marked.
     */
    public interface OnRowSelectedListener {
        void onRowSelected(View view);
    }

    private ActionLinksAdapter mAdapter;
    private View mSelectedRow;

    @Override
    protected void initDataset() {
        final Nav nav = getNav();
        // Without a Nav, cell images are shown. The adapter starts with no cursor until the loader
        // delivers one. Clearing the previous row before marking the new one keeps a single
        // selection.
        mAdapter = new ActionLinksAdapter(this, null, nav != null && nav.getHideCellImage(), view -> {
            if (mSelectedRow != null) {
                mSelectedRow.setSelected(false);
            }
            mSelectedRow = view;
            view.setSelected(true);
        });
        setListAdapter(mAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Nav nav = getNav();
        // When there is no Nav, the section and parent are empty and the page is "0". Empty Nav
        // values also become "", so null never reaches the loader. For example, a Nav with a null
        // section and page ref 3 gives section "" and page "3".
        String section = "";
        String parent = "";
        String page = "0";
        if (nav != null) {
            section = TextUtils.isEmpty(nav.getSection()) ? "" : nav.getSection();
            parent = TextUtils.isEmpty(nav.getParentRef()) ? "" : nav.getParentRef();
            page = String.valueOf(nav.getNavigationPageRef());
        }
        final FragmentPlacement placement = getFragmentPlacement();
        // The placement here is always MASTER, so both dual-pane checks ask about the master pane.
        return ActionLink.getLinksCursorLoader(getApplicationContext(), section, parent, page,
                Util.isTabletInDualPane(requireActivity(), placement),
                Util.isLandscapeInDualPane(requireActivity(), placement));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor on reset keeps the adapter from reading a cursor the loader is about
        // to release.
        mAdapter.swapCursor(null);
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.MASTER;
    }
}
