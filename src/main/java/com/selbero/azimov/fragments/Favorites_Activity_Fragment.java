/*
 * Gathers the active favorite sessions, then the index favorites, then the favorite venues from a
 * CSV of serials, into one list of data objects. Their names feed a simple list, and a row opens
 * the details of the object at the same position.
 */
package com.selbero.azimov.fragments;

import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites (/favorites): favorite sessions, then indexes, then venues; a row opens
 * the object's details.
 */
public class Favorites_Activity_Fragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        final List<DataObject> objects = new ArrayList<>();
        for (Long serial : EventFavorites.getActiveEventSerials()) {
            objects.add(new Event(serial));
        }
        objects.addAll(IndexFavorites.getActiveIndexList());
        final String venues = VenueFavorites.getActiveVenuesSerialCSV();
        if (!TextUtils.isEmpty(venues)) {
            // Each CSV entry is trimmed and must be a number, since Long.parseLong throws on
            // anything else. For example "3, 7" gives venues 3 and 7.
            for (String serial : venues.split(",")) {
                objects.add(new Venue(Long.parseLong(serial.trim())));
            }
        }

        final List<String> names = new ArrayList<>();
        // Names are added in the same order as objects, so a row position indexes both lists.
        for (DataObject obj : objects) {
            names.add(obj.name());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        getListView().setOnItemClickListener((parent, view, position, id) ->
                ReplaceInfoUtil.post(new Nav(objects.get(position))));
    }
}
