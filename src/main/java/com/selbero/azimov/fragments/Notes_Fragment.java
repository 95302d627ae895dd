/*
 * Reads the notes cursor once in initDataset, keeps the matching data object for each row in a
 * parallel list, and shows each object's name and note text in a plain ArrayAdapter; a tap posts a
 * Nav for the object at the same position.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.widget.ArrayAdapter;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes (/notes) on sessions, indexes, venues and attendees, each under the name of
 * its object; a note opens the object's details.
 */
public class Notes_Fragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        final List<DataObject> objects = new ArrayList<>();
        final List<String> rows = new ArrayList<>();
        // The cursor is closed once its rows are copied, since the adapter holds only strings.
        try (Cursor c = NoteFavorites.getNotesCursor(getApplicationContext(), false, false)) {
            final int type = c.getColumnIndex(NoteFavorites.COL_TYPE);
            final int serial = c.getColumnIndex(NoteFavorites.COL_SERIAL);
            final int text = c.getColumnIndex(NoteFavorites.COL_TEXT);
            // If the type column is absent, the loop never runs and the list is empty.
            while (type >= 0 && c.moveToNext()) {
                final DataObject obj = DataObject.getObjectByTableName(c.getString(type), c.getLong(serial));
                // Rows whose object cannot be found are dropped from both lists, so positions stay
                // aligned.
                if (obj == null) {
                    continue;
                }
                objects.add(obj);
                rows.add(obj.name() + "\n" + c.getString(text));
            }
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        getListView().setOnItemClickListener((parent, view, position, id) ->
                ReplaceInfoUtil.post(new Nav(objects.get(position))));
    }
}
