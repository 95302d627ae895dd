/*
 * Holds one social feed post with its author, pictures, text, likes, comments and hash tags, and
 * keeps the current attendee's own like in step with the local like store. The constructor reads
 * SocialLikesStore and AttendeeApi once to set mUserUnliked. When the local favorite state has not
 * been synced yet, the constructor also patches the like list and count to match it. setUserLiked
 * then applies later toggles to the same list and count. Likes are matched by attendee id only, so
 * the current attendee's Like can be added or removed without knowing its other fields.
 */
package com.selbero.azimov.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocialMessage implements PSNMessage {

    private final String mUuid;
    private final String mParentUuid;

    private Attendee mAuthor;
    private Date mDate;
    private Picture mPicture;
    private Picture mLargePicture;
    private String mMessage;

    private final List<Like> mLikes;
    private final List<Comment> mComments;
    private final List<String> mHashTags;

    /**
     * True when the current attendee has not liked this post; it is set from SocialLikesStore in
     * the constructor and changed afterwards only by setUserLiked.
     */
    private boolean mUserUnliked = false;

    private boolean mIsAnonymous;
    /**
     * Server totals, which can be larger than the loaded mLikes and mComments lists; both are
     * adjusted locally when likes or comments change here.
     */
    private int mLikeCount;
    private int mCommentCount;

    private final boolean mVisible;
    private String mImagePath;

    public SocialMessage(String uuid,
                         String parentUuid,
                         Attendee authorId,
                         Date date,
                         int likeCount,
                         int commentCount,
                         Picture largePicture,
                         Picture presentationPicture,
                         String message,
                         List<Like> likes,
                         List<Comment> comments,
                         boolean isAnonymous,
                         final List<String> hashTags,
                         boolean visible,
                         final String imagePath) {
        this.mUuid = uuid;
        this.mParentUuid = parentUuid;
        this.mAuthor = authorId;

        this.mDate = date;
        // The largePicture argument becomes mPicture, returned by getPicture, and
        // presentationPicture becomes mLargePicture, returned by getLargePicture.
        this.mPicture = largePicture;
        this.mLargePicture = presentationPicture;

        // A null or empty message is replaced by a single non-breaking space, so getMessage never
        // returns null or an empty string.
        this.mMessage = TextUtils.isEmpty(message) ? "\u00A0" : message;

        // Null lists become new empty lists, so later add, remove and size calls need no null
        // checks; lists that are passed in are kept and changed in place.
        this.mLikes = likes == null ? new ArrayList<>() : likes;
        this.mComments = comments == null ? new ArrayList<>() : comments;

        this.mIsAnonymous = isAnonymous;

        this.mLikeCount = likeCount;
        this.mCommentCount = commentCount;
        this.mHashTags = hashTags;

        this.mVisible = visible;

        this.mImagePath = imagePath;

        // Must run after mUuid is assigned, because the like store is queried by the post's uuid.
        mUserUnliked = !SocialLikesStore.getInstance().isFavorited(mUuid);
        Like mPendingLike = new Like();

        Attendee me = AttendeeApi.getInstance().getCurrentAttendee();

        if (me != null) {
            mPendingLike.attendeeId = me.serial();
            mPendingLike.name = me.name();

            if (SocialLikesStore.getInstance().isFavoriteNotSynced(mUuid)) {
                if (mUserUnliked) {
                    // Example: the server sent a count of 5 with this attendee's like in the list,
                    // but a local unlike is still pending, so the like is removed and the count
                    // drops to 4; the count is never lowered below zero here.
                    if (mLikes.remove(mPendingLike) && mLikeCount > 0) { // unlike not synced yet, drop the server's like
                        mLikeCount--;
                    }
                } else if (!mLikes.contains(mPendingLike)) { // if like was added, but not synced as favorite
                    // Adding only when the like is absent keeps a like the server already listed
                    // from being counted twice; contains matches by attendee id.
                    mLikes.add(mPendingLike);
                    mLikeCount++;
                }
            }
        }
    }

    public String getImagePath() {
        return mImagePath;
    }

    public List<String> getHashTags() {
        return mHashTags;
    }

    @Override
    public String getUUID() {
        return mUuid;
    }

    public String getParentUUID() {
        return mParentUuid;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public String getAuthorName() {
        return mAuthor.name();
    }

    public boolean isAuthorExist() {
        return mAuthor.exist();
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public Picture getPicture() {
        return mPicture;
    }

    public Picture getLargePicture() {
        return mLargePicture;
    }

    public long getAuthorId() {
        return mAuthor.serial();
    }

    public String getAuthorImageUrl() {
        return mAuthor.picture_url();
    }

    public void setLargePicture(Picture picture) {
        this.mLargePicture = picture;
    }

    public List<Like> getLikes() {
        return mLikes;
    }

    public boolean isAnonymous() {
        return mIsAnonymous;
    }

    /**
     * Returns null instead of throwing for a negative position or one past the loaded comments,
     * for example position 3 when 3 comments are loaded.
     */
    public Comment getComment(int position) {
        if (mComments.size() > position && position >= 0) {
            return mComments.get(position);
        } else {
            return null;
        }
    }

    /**
     * Raises the total along with the loaded list, so getCommentCount and getLoadedCommentCount
     * both grow by one.
     */
    public void addComment(Comment comment) {
        mComments.add(comment);
        mCommentCount = mCommentCount + 1;
    }

    public int getLoadedCommentCount() {
        return mComments.size();
    }

    public void setPicture(Picture picture) {
        this.mPicture = picture;
    }

    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Changes the list and count only on a real transition: liking while unliked adds the
     * attendee's Like and increments the count, and unliking while liked removes it and decrements
     * the count. Repeating the current state does nothing. With no current attendee nothing
     * changes, including mUserUnliked.
     */
    public void setUserLiked(boolean isUserLiked) {
        Like mPendingLike = new Like();

        Attendee me = AttendeeApi.getInstance().getCurrentAttendee();

        if (me != null) {
            mPendingLike.attendeeId = me.serial();
            mPendingLike.name = me.name();

            if (isUserLiked && mUserUnliked) {
                mLikes.add(mPendingLike);
                mLikeCount++;
            } else if (!isUserLiked && !mUserUnliked) {
                mLikes.remove(mPendingLike);
                mLikeCount--;
            }

            mUserUnliked = !isUserLiked;
        }
    }

    public boolean isUserUnliked() {
        return mUserUnliked;
    }

    /**
     * One like entry. equals and hashCode use only attendeeId, so two Likes from the same attendee
     * are equal whatever their name or valid flag.
     */
    public static class Like implements Parcelable {

        public String name;
        public long attendeeId;
        public boolean valid = true;

        public Like() {}

        /**
         * Reads the fields in the same order writeToParcel writes them; valid is not parceled and
         * comes back with its default value, true.
         */
        protected Like(Parcel in) {
            name = in.readString();
            attendeeId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeLong(attendeeId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Like> CREATOR = new Creator<Like>() {
            @Override
            public Like createFromParcel(Parcel in) {
                return new Like(in);
            }

            @Override
            public Like[] newArray(int size) {
                return new Like[size];
            }
        };

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Like && ((Like) obj).attendeeId == attendeeId;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(attendeeId).hashCode();
        }
    }
}
