/*
 * Adds nothing to EventAdapter: it passes the activity, cursor and row click listener straight
 * through, so favorites rows behave like session rows.
 */
package com.selbero.azimov.adapter;

import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * The session rows of the favorites list.
 */
public class FavoritesEventsAdapter extends EventAdapter {

    public FavoritesEventsAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener itemClickListener) {
        super(activity, cursor, itemClickListener);
    }
}
