/*
 * Turns the server's social feed JSON into SocialMessage objects, with their comments, likes and
 * hashtags, and saves them in SocialMessageStore. It also sends locally created messages,
 * comments, likes and deletions back to the server. Downloads go from getMessagesFromWeb or
 * getMessageDetails into runApiRequest, which parses each entry with createSocialMessage on the
 * disk thread, saves the batch and then calls the listener. Uploads start at syncAll, which runs
 * four sync methods. Each reads pending items from its store and marks them synced on success or
 * on a 404/409 response, as decided by ifSyncOnError.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.PSNMessage;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.pojo.PSNPostRequestBuilder;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.store.SocialCommentStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General class for PSN helper methods
 */
public class SocialMessageApi {

    /**
     * Query parameter keys sent by getMessagesFromWeb. QUERY_TAG is also read back in
     * runApiRequest to pick the preference key for the last message.
     */
    private static final String QUERY_TAG = "hashtags";
    private static final String QUERY_SINCE_MESSAGE_UUID = "since_message_uuid";

    //url
    private static final String URL_POST_LIKES = "/likes/";

    private static final String JSON_MESSAGES = "messages";
    private static final String JSON_LIKES = "likes";
    private static final String JSON_MESSAGE = "message";
    private static final String JSON_ATTENDEE_ID = "attendee_id";
    private static final String JSON_NAME = "name";
    private static final String JSON_VISIBLE = "visible";
    private static final String JSON_SENDER_ID = "sender_id";
    private static final String JSON_ANONYMOUS = "anonymous";
    private static final String JSON_TIMESTAMP = "timestamp";
    private static final String JSON_PARENT_UUID = "parent_uuid";
    /**
     * Same "likes" key as JSON_LIKES: createSocialMessage reads it once as an int count and once
     * as an array, and whichever form the server sent wins.
     */
    private static final String JSON_LIKED_COUNT = "likes";
    /**
     * Same "comments" key as JSON_COMMENTS, read both as a count and as an array of comment
     * objects.
     */
    private static final String JSON_COMMENT_COUNT = "comments";
    private static final String JSON_STATUS = "status";
    private static final String JSON_PICTURE = "picture";
    private static final String JSON_PICTURE_BIG = "picture_big";
    private static final String JSON_HASH_TAGS = "hashtags";
    private static final String JSON_UUID = "uuid";
    private static final String JSON_COMMENTS = "comments";
    /**
     * Seconds syncLikes waits before sending, so several like toggles within that window go out in
     * one run.
     */
    private static final long SYNC_DELAY = 5;
    private final SocialMessageStore mStore;
    private final SocialCommentStore mCommentStore;
    /**
     * Handles of the most recently scheduled like sync and message sync, kept so a new call can
     * dispose a pending run before scheduling its own.
     */
    private Disposable mSyncLikeDisposable = null;
    private Disposable mMessageSyncDisposable = null;
    /**
     * Created on first getInstance call; every caller then shares the same two stores.
     */
    private static SocialMessageApi sInstance = null;

    public static SocialMessageApi getInstance() {
        if (sInstance == null) {
            sInstance = new SocialMessageApi();
        }

        return sInstance;
    }

    private static final String TAG = SocialMessageApi.class.getName();

    private SocialMessageApi() {
        mStore = new SocialMessageStore();
        mCommentStore = new SocialCommentStore();
    }

    /**
     * Create a SocialMessage or Comment from the JSON
     *
     * @param jsonMessage JSON of the message
     * @return SocialMessage (null if invalid).
     */
    private SocialMessage createSocialMessage(JSONObject jsonMessage) {
        // Stays null when sender_id is missing or not an int, so the message is kept only if the
        // config allows invalid attendees.
        Attendee author = null;

        try {
            Long attendeeId = (long) jsonMessage.getInt(JSON_SENDER_ID);
            author = new Attendee(attendeeId);
        } catch (JSONException e) {
            Log.w(TAG, "Invalid attendee json");
        }

        // && binds tighter than ||, so this reads (author exists) OR allowInvalidAttendees; in the
        // second case author may be null and is still passed to the constructor.
        if (author != null && author.exist() || CONFIG.allowInvalidAttendees()) {

            try {
                // The timestamp is required: if it is missing, the JSONException below drops the
                // whole message and null is returned.
                Date attendeeDate = DateUtil.datetimeFromIso8601(jsonMessage.getString(JSON_TIMESTAMP));

                int likeCount = jsonMessage.optInt(JSON_LIKED_COUNT, 0);

                String message = "";

                // The isNull check covers both an absent key and an explicit JSON null, and leaves
                // the text empty in either case.
                if (!jsonMessage.isNull(JSON_MESSAGE)) {
                    message = jsonMessage.optString(JSON_MESSAGE, "");
                }

                Picture picture = null;
                Picture bigPicture = null;

                JSONObject jsonPhoto = jsonMessage.optJSONObject(JSON_PICTURE);
                if (jsonPhoto != null) {
                    picture = new Picture(jsonPhoto);
                }

                JSONObject jsonPhotoBig = jsonMessage.optJSONObject(JSON_PICTURE_BIG);
                if (jsonPhotoBig != null) {
                    bigPicture = new Picture(jsonPhotoBig);
                }

                int commentCount = jsonMessage.optInt(JSON_COMMENT_COUNT, 0);

                String uuid = jsonMessage.getString(JSON_UUID);
                // Null when absent, which is how a top-level message differs from a reply here.
                String parentId = jsonMessage.optString(JSON_PARENT_UUID, null);

                // Example: "likes": [{...},{...},{...}] gives optInt 0 but a list of 3, so
                // likeCount becomes 3; "likes": 7 gives an empty list and keeps 7.
                List<SocialMessage.Like> likes = getLikes(jsonMessage.optJSONArray(JSON_LIKES));
                //if we have downloaded likes, use that count as that is true count
                if (likes.size() > 0) {
                    likeCount = likes.size();
                }

                // Each parsed comment takes this message's uuid as its parent.
                List<Comment> comments = getComments(jsonMessage.optJSONArray(JSON_COMMENTS), uuid);
                //if we have downloaded comments, use that count as that is true count
                if (comments.size() > 0) {
                    commentCount = comments.size();
                }

                // Defaults to false when absent; comments instead require an int and compare it
                // with 1.
                boolean isAnonymous = jsonMessage.optBoolean(JSON_ANONYMOUS);

                List<String> tags = getHashTags(jsonMessage.optJSONArray(JSON_HASH_TAGS));

                // visible is required and must be 1 to be true; if it is missing, the message is
                // dropped like any other parse error.
                boolean visible = jsonMessage.getInt(JSON_VISIBLE) == 1;

                return new SocialMessage(
                        uuid,
                        parentId,
                        author,
                        attendeeDate,
                        likeCount,
                        commentCount,
                        picture,
                        bigPicture,
                        message,
                        likes,
                        comments, isAnonymous, tags, visible, null);

            } catch (JSONException e) {
                // Any missing required field (timestamp, uuid, visible) ends here, and the method
                // falls through to return null, so callers skip the entry.
                Log.w(TAG, "Invalid message json");
                Log.d(TAG, "JSON Exception", e);
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Keeps only non-empty strings in array order. Unreadable entries are logged and skipped, and
     * a null array gives an empty list.
     */
    private List<String> getHashTags(JSONArray jsonHashTags) {
        List<String> tags = new ArrayList<>();

        if (jsonHashTags != null) {
            for (int i = 0; i < jsonHashTags.length(); i++) {
                try {
                    String hashTag = jsonHashTags.getString(i);

                    if (TextUtils.isEmpty(hashTag) == false) {
                        tags.add(hashTag);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Error getting tag");
                    Log.d(TAG, "JSON Exception", e);
                }
            }
        }

        return tags;
    }

    /**
     * Returns only comments whose visible is 1 and whose author exists, unless
     * psnCommentsAllowInvalid is set. Every field is required, so one missing key skips just that
     * comment and the loop goes on.
     */
    private List<Comment> getComments(JSONArray jsonComments, String parentUUID) {
        List<Comment> comments = new ArrayList<>();

        if (jsonComments != null) {
            for (int i = 0; i < jsonComments.length(); i++) {
                try {
                    JSONObject jsonMessage = jsonComments.getJSONObject(i);

                    if (jsonMessage.getInt(JSON_VISIBLE) == 1) {
                        Date attendeeDate = DateUtil.datetimeFromIso8601(jsonMessage.getString(JSON_TIMESTAMP));
                        boolean isAnonymous = jsonMessage.getInt(JSON_ANONYMOUS) == 1;
                        Long attendeeId = jsonMessage.getLong(JSON_SENDER_ID);
                        Attendee author = new Attendee(attendeeId);
                        String apiStatus = jsonMessage.getString(JSON_STATUS);

                        String uuid = jsonMessage.getString(JSON_UUID);
                        String message = jsonMessage.getString(JSON_MESSAGE);

                        if (author.exist() || CONFIG.psnCommentsAllowInvalid()) {
                            comments.add(new Comment(
                                    uuid,
                                    message,
                                    apiStatus,
                                    author,
                                    isAnonymous,
                                    attendeeDate,
                                    true,
                                    parentUUID,
                                    true));
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Comment json invalid");
                }
            }
        }

        return comments;
    }

    /**
     * Parse the likes of a message.
     *
     * @param jsonLikes JSON array of likes
     * @return the likes with name and attendee id
     */
    private List<SocialMessage.Like> getLikes(JSONArray jsonLikes) {
        // Entries lacking name or attendee_id are skipped individually, so the returned size can
        // be smaller than the JSON array; createSocialMessage uses that size as the like count.
        List<SocialMessage.Like> likes = new ArrayList<>();

        if (jsonLikes != null) {
            for (int i = 0; i < jsonLikes.length(); i++) {
                try {
                    JSONObject jsonLike = jsonLikes.getJSONObject(i);

                    String name = jsonLike.getString(JSON_NAME);
                    Long attendeeId = jsonLike.getLong(JSON_ATTENDEE_ID);

                    SocialMessage.Like like = new SocialMessage.Like();
                    like.name = name;
                    like.attendeeId = attendeeId;

                    likes.add(like);

                } catch (JSONException e) {
                    Log.w(TAG, "Like comment invalid format");
                }
            }
        }

        return likes;
    }

    /**
     * Puts the uuid in the detail endpoint's URL postfix. It neither deletes stored messages nor
     * updates the saved last message, and it passes no query values.
     */
    public void getMessageDetails(String messageUUID, final SocialMessageSyncListener listener) {
        EbApiEndpoint endpoint = EbApiEndpoint.psn_message_detail;
        endpoint.setUrlPostfix(messageUUID);

        runApiRequest(endpoint, listener, false, false, null);
    }

    /**
     * Runs a GET and parses "messages" into SocialMessage objects. deleteMessages is passed on to
     * saveMessages; updateLastMessage makes it record the newest displayable uuid in Prefs under a
     * key derived from the tag in values.
     */
    private void runApiRequest(
            EbApiEndpoint endpoint,
            final SocialMessageSyncListener listener,
            final boolean deleteMessages,
            final boolean updateLastMessage,
            final Map<String, Object> values) {

        EbApiRequest.with(endpoint)
                .asGet()
                .withValues(values)
                .withJsonObjectListener((success, apiRequest, response) -> {
                    final List<SocialMessage> socialMessages = new ArrayList<>();

                    // On failure or an empty response the listener still gets a call, with an
                    // empty list, straight from the request callback instead of the disk thread.
                    if (success && response != null) {
                        // Parsing and the store write run on the disk thread, and on success the
                        // listener is called from that thread too.
                        ThreadManager.disk().run(() -> {
                            JSONArray jsonArray = response.optJSONArray(JSON_MESSAGES);

                            // The detail endpoint can return "messages" as a single object instead
                            // of an array; it is wrapped in a one-element array so the loop below
                            // handles both shapes.
                            if (jsonArray == null) {
                                JSONObject message = response.optJSONObject(JSON_MESSAGES);
                                if(message != null) {
                                    jsonArray = new JSONArray();
                                    jsonArray.put(message);
                                }
                            }

                            if (jsonArray != null) {
                                Log.d(TAG, jsonArray.toString());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        SocialMessage message = createSocialMessage(jsonArray.getJSONObject(i));

                                        if (message != null) {
                                            socialMessages.add(message);
                                        }

                                    } catch (JSONException e) {
                                        Log.d(TAG, e.getMessage());
                                    }
                                }

                                // The batch is saved even when empty, so with deleteMessages true
                                // an empty feed is still passed to the store.
                                mStore.saveMessages(socialMessages, deleteMessages, true);

                                // Walks backward from the end and keeps the first visible message
                                // whose author exists, or any visible one when anonymous messages
                                // are shown. Example: with three messages where index 2 is hidden
                                // and index 1 is visible with a known author, index 1's uuid is
                                // stored. If none qualifies, an empty string is stored.
                                if (updateLastMessage) {
                                    int totalPosts = socialMessages.size();

                                    // getMessagesFromWeb always passes a map, so when no tag was
                                    // given this is null rather than "", and getLastMessageKey
                                    // receives null.
                                    String tag = values == null ? "" : (String) values.get(QUERY_TAG);

                                    final boolean showAnon = CONFIG.psnShowAnonymousMessages();
                                    SocialMessage lastMessage = null;

                                    while (totalPosts > 0 && lastMessage == null) {
                                        totalPosts--;

                                        SocialMessage message = socialMessages.get(totalPosts);

                                        if (message.isVisible() && (showAnon || message.isAuthorExist())) {
                                            lastMessage = message;
                                        }
                                    }

                                    String lastUUID = "";

                                    if (lastMessage != null) {
                                        lastUUID = lastMessage.getUUID();
                                    }

                                    Prefs.getInstance().put(PSNUtil.getLastMessageKey(tag), lastUUID);
                                }
                            }

                            // Listener may be null; if it is not, it is called once per request
                            // with whatever was parsed, possibly an empty list.
                            if (listener != null) {
                                listener.downloadComplete(socialMessages);
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.downloadComplete(socialMessages);
                        }
                    }
                })
                .startRequest();
    }

    /**
     * Empty or null tag and uuid are left out of the query, not sent as blank values. This call
     * replaces stored messages and records the last-message pref.
     */
    public void getMessagesFromWeb(final SocialMessageSyncListener listener, String tag, String uuid) {
        Map<String, Object> values = new HashMap<>();
        
        if(TextUtils.isEmpty(tag) == false) {
            values.put(QUERY_TAG, tag);
        }

        if (TextUtils.isEmpty(uuid) == false) {
            values.put(QUERY_SINCE_MESSAGE_UUID, uuid);
        }

        runApiRequest(EbApiEndpoint.psn_messages, listener, true, true, values);
    }

    /**
     * Cancels any pending run and schedules a new one SYNC_DELAY seconds later on the computation
     * scheduler. Each pending pair holds a message uuid (first) and a liked flag (second), and
     * each becomes one request to that message's likes URL.
     */
    public void syncLikes() {
        if (mSyncLikeDisposable != null) {
            mSyncLikeDisposable.dispose();
        }

        mSyncLikeDisposable = ThreadManager.computation().getScheduler().scheduleDirect(() -> {
            List<Pair<String, Boolean>> uuidList = SocialLikesStore.getInstance().getLikesToSyncUUIDs();

            for (int i = 0; i < uuidList.size(); i++) {
                final Pair<String, Boolean> likePair = uuidList.get(i);

                final EbApiEndpoint endpoint = EbApiEndpoint.psn_message_like;
                // The endpoint constant is shared, so its postfix is set right before each request
                // is built in this loop.
                endpoint.setUrlPostfix(likePair.first + URL_POST_LIKES);

                ApiRequest likeRequest = EbApiRequest.with(endpoint)
                        .withOnResponseCode((retCode) -> {
                            // A 404 or 409 is treated as a final answer: the like is marked synced
                            // so it is not retried on the next run.
                            if (ifSyncOnError(retCode)) {
                                SocialLikesStore.getInstance().markSynced(likePair.first);
                                return true;
                            }

                            return false;
                        })
                        .withJsonObjectListener((success, apiRequest, response) -> {
                            if (success) {
                                SocialLikesStore.getInstance().markSynced(likePair.first);
                            }
                        });

                // Only an explicit false switches to DELETE; true or null keep the builder's
                // default method.
                if (likePair.second != null && likePair.second == false) {
                    //an unliked message removes the like on the server
                    likeRequest.asDelete();
                }

                likeRequest.startRequest();
            }
        }, SYNC_DELAY, TimeUnit.SECONDS);
    }

    /**
     * Sends every unsynced comment through postComment, which marks each one synced when its
     * request succeeds or gets 404/409.
     */
    public void syncComments() {
        ThreadManager.disk().run(() -> {
            List<Comment> comments = mCommentStore.getUnsyncedComments();

            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                postComment(comment);
            }
        });
    }

    /**
     * Sends {"messages":[{uuid, message, timestamp, picture?, picture_big?}]}. On success or a
     * 404/409 the message is saved again; on any other failure the user sees a popup and the
     * stored copy is left as it was.
     */
    public void postMessage(final SocialMessage message) {

        JSONObject json = new JSONObject();
        JSONArray jsonMessages = new JSONArray();

        JSONObject postObj = new JSONObject();

        try {
            setPSNMessageValues(message, postObj);

            Picture postPicture = message.getPicture();

            if (postPicture != null) {
                postObj.put(JSON_PICTURE, postPicture.toJSON());
            }

            Picture postLargePicture = message.getLargePicture();

            if (postLargePicture != null) {
                postObj.put(JSON_PICTURE_BIG, postLargePicture.toJSON());
            }

            // The array is attached before postObj is added; it is the same array object, so the
            // later put still appears in the sent JSON.
            json.put(JSON_MESSAGES, jsonMessages);
            jsonMessages.put(postObj);

            EbApiRequest.with(EbApiEndpoint.psn_messages)
                    .withJSONObject(json)
                    .withOnResponseCode((retCode) -> {
                        if (ifSyncOnError(retCode)) {
                            mStore.saveMessage(message, false, true);
                            return true;
                        }

                        return false;
                    })
                    .withJsonObjectListener((success, apiRequest, response) -> {
                        if (success) {
                            // it was ok, so we sync
                            mStore.saveMessage(message, false, true);
                        } else {
                            AlertUtil
                                    .getPopupAlert()
                                    .text(R.string.error_posting_message_failed)
                                    .show();
                        }
                    })
                    .startRequest();
        } catch (JSONException e) {
            Log.w(TAG, "Invalid message created");
            Log.d(TAG, "JSON Exception", e);
        }
    }

    /**
     * Uses the same envelope as postMessage plus parent_uuid. A failure shows no alert, and the
     * comment stays unsynced for the next syncComments.
     */
    public void postComment(final Comment comment) {
        JSONObject json = new JSONObject();
        JSONArray jsonMessages = new JSONArray();
        JSONObject postObj = new JSONObject();

        try {
            setPSNMessageValues(comment, postObj);
            postObj.put(JSON_PARENT_UUID, comment.getParentUUID());

            json.put(JSON_MESSAGES, jsonMessages);
            jsonMessages.put(postObj);

            final String commentUUID = comment.getUUID();

            EbApiRequest.with(EbApiEndpoint.psn_messages)
                    .withJSONObject(json)
                    .withOnResponseCode((retCode) -> {
                        if (ifSyncOnError(retCode)) {
                            mCommentStore.markSynced(commentUUID);
                            return true;
                        }

                        return false;
                    })
                    .withJsonObjectListener((success, apiRequest, response) -> {
                        if (success) {
                            mCommentStore.markSynced(commentUUID);
                        }
                    })
                    .startRequest();

        } catch (JSONException e) {
            Log.w(TAG, "Error Posting Comment");
            Log.d(TAG, "JSON Exception", e);
        }
    }

    /**
     * Sends a DELETE to the detail endpoint for each message id the user deleted locally; the
     * local delete flag is cleared only on success or 404/409.
     */
    public void syncDeletedMessages() {
        ThreadManager.disk().run(() -> {
            List<String> messageIds = mStore.getUserDeletedMessageIds();

            for (int i = 0; i < messageIds.size(); i++) {
                final String messageId = messageIds.get(i);

                EbApiRequest.with(EbApiEndpoint.psn_message_detail)
                        .withPostString(messageId)
                        .asDelete()
                        .withOnResponseCode((responseCode) -> {
                            if (ifSyncOnError(responseCode)) {
                                mStore.markDeleteSynced(messageId);
                                return true;
                            }

                            return false;
                        })
                        .withJsonObjectListener((success, apiRequest, response) -> {
                            if (success) {
                                mStore.markDeleteSynced(messageId);
                            }
                        })
                        .startRequest();
            }
        });
    }

    /**
     * Fields shared by messages and comments through PSNMessage, with the date written as ISO 8601
     * to match what createSocialMessage parses.
     */
    private void setPSNMessageValues(PSNMessage message, JSONObject postObj) throws JSONException {
        postObj.put(JSON_UUID, message.getUUID());
        postObj.put(JSON_MESSAGE, message.getMessage());
        postObj.put(JSON_TIMESTAMP, DateUtil.iso8601FromDateTime(message.getDate()));
    }

    /**
     * Disposes any pending run, then schedules on the disk scheduler with no delay. Offline,
     * nothing is sent and nothing is rescheduled, so unsynced messages wait for the next call.
     */
    public void syncMessages() {
        if (mMessageSyncDisposable != null) {
            mMessageSyncDisposable.dispose();
        }

        mMessageSyncDisposable = ThreadManager.disk().getScheduler().scheduleDirect(() -> {

            if (NetworkUtil.isInternetConnected()) {
                List<SocialMessage> messages = mStore.getUnSyncedMessages();

                for (int i = 0; i < messages.size(); i++) {
                    SocialMessage message = messages.get(i);
                    // Unsynced messages go out through PSNPostRequestBuilder, not postMessage.
                    new PSNPostRequestBuilder()
                            .setMessage(message)
                            .runRequest();
                }
            }
        });
    }

    /**
     * Starts the four uploads one after another; each does its work asynchronously, so their
     * requests may finish in any order.
     */
    public void syncAll() {
        syncMessages();
        syncComments();
        syncLikes();
        syncDeletedMessages();
    }

    /**
     * 404 and 409 count as settled outcomes. The sync handlers mark the item synced and return
     * true for them, so the item is not resent.
     */
    public boolean ifSyncOnError(int errorCode) {
        return errorCode == 404 || errorCode == 409;
    }

    /**
     * General listener for message PSN sync
     */
    public interface SocialMessageSyncListener {
        /**
         * Receives the parsed messages from runApiRequest, already saved to the store; the list is
         * empty when the request failed.
         */
        void downloadComplete(List<SocialMessage> messages);
    }
}
