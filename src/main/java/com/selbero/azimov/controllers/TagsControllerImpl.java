package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.TagLinks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The tags of one attendee, read once from {@link TagLinks} (the attendee database, and for the
 * current attendee the tags they set here).
 */
public class TagsControllerImpl implements TagsController {

    private final List<Tag> mActiveTags = new ArrayList<>();

    public TagsControllerImpl(String attendeeSerial) {
        for (Tag tag : new TagLinks().getTagsFor(attendeeSerial)) {
            if (tag.isActive()) {
                mActiveTags.add(tag);
            }
        }
    }

    @Override
    public boolean hasTags() {
        return !mActiveTags.isEmpty();
    }

    @Override
    public Collection<Tag> getActiveTags() {
        return mActiveTags;
    }
}
