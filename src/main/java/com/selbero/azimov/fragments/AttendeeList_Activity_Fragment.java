/*
 * Picks one of two modes in initDataset, and records the choice by whether mCategoryAdapter is
 * set: null means the inherited attendee list, otherwise a list of categories. Each loader
 * callback checks that field and either defers to AttendeeList_F or serves the category cursor.
 * Tapping a category posts, through ReplaceInfoUtil, a Nav for AttendeeList_F that carries the
 * category.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The attendee directory (/attendees, /attendee_category): with two or more attendee categories
 * and none chosen yet it lists the categories, a category opening its attendee list; otherwise it
 * is the attendee list.
 */
public class AttendeeList_Activity_Fragment extends AttendeeList_F {

    private ObjectRowAdapter mCategoryAdapter;

    @Override
    protected void initDataset() {
        final Nav nav = getNav();
        final boolean categoryChosen = nav != null && !TextUtils.isEmpty(nav.getCategory());
        // For example, a Nav with category "12" goes straight to the attendee list. So does no
        // category when the database has fewer than two categories. Only no category with two or
        // more categories shows the category list.
        if (categoryChosen || !AttendeeCategory.atLeastTwoCategory(getApplicationContext())) {
            super.initDataset();
            return;
        }
        mCategoryAdapter = new ObjectRowAdapter(requireContext(), v -> {
            final Nav attendees = Nav.byClassName(AttendeeList_F.class);
            // The row tag holds the category row's _id, set by ObjectRowAdapter.bindView, and is
            // turned into the string category that the attendee list parses.
            attendees.setCategory(String.valueOf(v.getTag()));
            ReplaceInfoUtil.post(attendees);
        }) {
            @Override
            protected String title(Cursor cursor, long serial) {
                // getColumnIndexOrThrow fails if the categories cursor has no title column.
                return cursor.getString(cursor.getColumnIndexOrThrow("title"));
            }
        };
        setListAdapter(mCategoryAdapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (mCategoryAdapter == null) {
            return super.onCreateLoader(id, args);
        }
        return AttendeeCategory.getCategoriesCursorLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (mCategoryAdapter == null) {
            super.onLoadFinished(loader, data);
        } else {
            mCategoryAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mCategoryAdapter == null) {
            super.onLoaderReset(loader);
        } else {
            mCategoryAdapter.swapCursor(null);
        }
    }
}
