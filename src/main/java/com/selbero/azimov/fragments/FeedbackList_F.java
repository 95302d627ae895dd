package com.selbero.azimov.fragments;

import android.widget.ArrayAdapter;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions whose required feedback the user has still to give; a session opens its details,
 * where its feedback is.
 */
public class FeedbackList_F extends AzimovList_F {

    @Override
    protected void initDataset() {
        final List<Long> serials = FeedbackAnswers.getEventSerialsWithRequiredFeedback(false);
        final List<String> names = new ArrayList<>();
        for (Long serial : serials) {
            names.add(new Event(serial).name());
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        getListView().setOnItemClickListener((parent, view, position, id) ->
                ReplaceInfoUtil.post(new Nav(new Event(serials.get(position)))));
    }
}
