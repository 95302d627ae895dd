package com.selbero.azimov.interfaces;

import java.util.Collection;

/**
 * The tags of one attendee.
 */
public interface TagsController {

    /** Whether the attendee has any tag set. */
    boolean hasTags();

    /** The attendee's tags that are set. */
    Collection<Tag> getActiveTags();
}
