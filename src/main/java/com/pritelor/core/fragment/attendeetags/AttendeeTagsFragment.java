/*
 * Collects the active tags linked to the Nav's serial, sorts their serials alphabetically and
 * lists them. A tap posts a /tags_list Nav carrying the tapped tag's serial. Without a Nav or a
 * serial, the list is empty.
 */
package com.pritelor.core.fragment.attendeetags;

import android.widget.ArrayAdapter;

import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one attendee (/tags, serial = the attendee); a tag opens the attendees that carry
 * it (/tags_list).
 */
public class AttendeeTagsFragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        final Nav nav = getNav();
        final List<String> tags = new ArrayList<>();
        if (nav != null && nav.getSerial() != null) {
            for (Tag tag : new TagLinks().getTagsFor(nav.getSerial())) {
                // Inactive tags are left out.
                if (tag.isActive()) {
                    tags.add(tag.getSerial());
                }
            }
        }
        // The click listener reads this same sorted list, so list positions and tags stay aligned.
        java.util.Collections.sort(tags);
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, tags));
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            final Nav attendees = new Nav("/tags_list");
            attendees.setSerial(tags.get(position));
            ReplaceInfoUtil.post(attendees);
        });
    }
}
