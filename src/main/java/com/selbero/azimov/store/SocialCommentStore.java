/*
 * Keeps unsynced comments in one process-wide map keyed by uuid, and every access holds that map's
 * lock.
 */
package com.selbero.azimov.store;

import com.selbero.azimov.model.Comment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's comments on social network messages until the server has them.
 */
public class SocialCommentStore {

    /**
     * Static and shared by every instance; its insertion order is the order of the copies given
     * out.
     */
    private static final Map<String, Comment> UNSYNCED = new LinkedHashMap<>();

    public List<Comment> getUnsyncedComments() {
        synchronized (UNSYNCED) {
            return new ArrayList<>(UNSYNCED.values());
        }
    }

    /**
     * An unknown uuid leaves the map unchanged.
     */
    public void markSynced(String uuid) {
        synchronized (UNSYNCED) {
            UNSYNCED.remove(uuid);
        }
    }
}
