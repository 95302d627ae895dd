package com.selbero.azimov.store;

import com.selbero.azimov.model.SocialMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The social network messages the app holds while it runs: those fetched from the server, the
 * user's new ones until the server has them, and the user's deletions until the server knows.
 */
public class SocialMessageStore {

    private static SocialMessageStore sInstance;

    private static final Map<String, SocialMessage> MESSAGES = new LinkedHashMap<>();
    private static final Map<String, Boolean> SYNCED = new LinkedHashMap<>();
    private static final List<String> DELETED = new ArrayList<>();

    public static synchronized SocialMessageStore getInstance() {
        if (sInstance == null) {
            sInstance = new SocialMessageStore();
        }
        return sInstance;
    }

    /**
     * Keeps the messages of a feed; with deleteMessages the synced messages not in it are dropped
     * first.
     */
    public void saveMessages(List<SocialMessage> messages, boolean deleteMessages, boolean synced) {
        synchronized (MESSAGES) {
            if (deleteMessages) {
                for (String uuid : new ArrayList<>(MESSAGES.keySet())) {
                    if (Boolean.TRUE.equals(SYNCED.get(uuid))) {
                        MESSAGES.remove(uuid);
                        SYNCED.remove(uuid);
                    }
                }
            }
            for (SocialMessage message : messages) {
                saveMessage(message, false, synced);
            }
        }
    }

    /** Keeps one message; a user's post is kept unsynced until the server has it. */
    public void saveMessage(SocialMessage message, boolean userPost, boolean synced) {
        synchronized (MESSAGES) {
            MESSAGES.put(message.getUUID(), message);
            SYNCED.put(message.getUUID(), synced);
        }
    }

    public List<SocialMessage> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES.values());
        }
    }

    public List<SocialMessage> getUnSyncedMessages() {
        synchronized (MESSAGES) {
            final List<SocialMessage> unsynced = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : SYNCED.entrySet()) {
                if (!entry.getValue()) {
                    unsynced.add(MESSAGES.get(entry.getKey()));
                }
            }
            return unsynced;
        }
    }

    public List<String> getUserDeletedMessageIds() {
        synchronized (MESSAGES) {
            return new ArrayList<>(DELETED);
        }
    }

    public void markDeleteSynced(String uuid) {
        synchronized (MESSAGES) {
            DELETED.remove(uuid);
        }
    }
}
