/*
 * Holds one comment as an immutable value: every field is set once in the constructor and only
 * read afterwards. Three getters answer the PSNMessage interface. The rest carry the server
 * status, the author with a separate anonymous flag, visibility, the parent message's UUID and the
 * synced flag.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.PSNMessage;

import java.util.Date;

/**
 * A comment on a social network message: its text, author and when it was written, the server's
 * status for it, and whether the server has it (synced).
 */
public class Comment implements PSNMessage {

    private final String mUuid;
    private final String mMessage;
    private final String mStatus;
    private final Attendee mAuthor;
    private final boolean mAnonymous;
    private final Date mDate;
    private final boolean mVisible;
    private final String mParentUuid;
    private final boolean mSynced;

    /**
     * Stores every argument as given, without checks, so a null author, date or parent UUID stays
     * null for readers.
     */
    public Comment(String uuid, String message, String status, Attendee author, boolean anonymous, Date date,
                   boolean visible, String parentUuid, boolean synced) {
        mUuid = uuid;
        mMessage = message;
        mStatus = status;
        mAuthor = author;
        mAnonymous = anonymous;
        mDate = date;
        mVisible = visible;
        mParentUuid = parentUuid;
        mSynced = synced;
    }

    @Override
    public String getUUID() {
        return mUuid;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    /**
     * The UUID of the message this comment belongs to, as passed to the constructor.
     */
    public String getParentUUID() {
        return mParentUuid;
    }

    public String getStatus() {
        return mStatus;
    }

    public Attendee getAuthor() {
        return mAuthor;
    }

    /**
     * Kept apart from the author, so an anonymous comment can still carry its Attendee.
     */
    public boolean isAnonymous() {
        return mAnonymous;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isSynced() {
        return mSynced;
    }
}
