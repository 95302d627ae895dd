package com.selbero.azimov.model;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's likes of social network messages: liked or not, and whether the server knows it yet.
 */
public class SocialLikesStore {

    private static SocialLikesStore sInstance;

    private final Map<String, Boolean> mLiked = new LinkedHashMap<>();
    private final Map<String, Boolean> mSynced = new LinkedHashMap<>();

    public static synchronized SocialLikesStore getInstance() {
        if (sInstance == null) {
            sInstance = new SocialLikesStore();
        }
        return sInstance;
    }

    public synchronized boolean isFavorited(String uuid) {
        return Boolean.TRUE.equals(mLiked.get(uuid));
    }

    public synchronized boolean isFavoriteNotSynced(String uuid) {
        return Boolean.FALSE.equals(mSynced.get(uuid));
    }

    /** The messages whose like the server does not know yet, with the like (true) or unlike. */
    public synchronized List<Pair<String, Boolean>> getLikesToSyncUUIDs() {
        final List<Pair<String, Boolean>> pending = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mSynced.entrySet()) {
            if (!entry.getValue()) {
                pending.add(new Pair<>(entry.getKey(), mLiked.get(entry.getKey())));
            }
        }
        return pending;
    }

    public synchronized void markSynced(String uuid) {
        mSynced.put(uuid, true);
    }
}
