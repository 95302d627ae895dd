/*
 * Gathers the client side of attendee-to-attendee messaging. Static checks read "1" flags from
 * attendee data extensions, the local user-data store and the Restrictions service. Instance
 * methods send emails, change opt-in settings and sync direct messages with the server.
 * syncDirectMessages pushes locally unsynchronised messages as a JSON payload, or does a
 * user-filtered GET when there are none. It then stores the messages the server returns and marks
 * the pushed local rows as synchronised. Outcomes are announced on the event bus through the three
 * nested event classes.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API to handle all request made to/from Attendee Messaging (Private, message, notification) endpoints ;
 */
public class AttendeeMessagingApi {

    private static final String TAG = "AttendeeMessagingApi";
    /**
     * Preference key handed to the message sync request through withVersionPrefKey.
     */
    private static final String PREF_DIRECT_MESSAGES_SYNC_VERSION = "PREF_DIRECT_MESSAGES_SYNC_VERSION";
    public static final String PROFILE_KEY_ALLOW_EMAIL = "allow_email";

    /**
     * The value "allow_instant" is also the literal that hasCurrentAttendeeAllowedSetting matches
     * against setting.name(), so the two must stay equal.
     */
    public static final String PROFILE_KEY_ALLOW_DIRECT_MESSAGE = "allow_instant";

    /**
     * Voice reply intent
     */
    public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";

    /**
     * Singleton
     */
    protected static AttendeeMessagingApi INSTANCE = null;

    protected AttendeeMessagingApi() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AttendeeMessagingApi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AttendeeMessagingApi();
        }
        return INSTANCE;
    }

    /**
     * Does the given Attendee have at least a email address ?
     *
     * @param c        a Context
     * @param attendee the attendee (can be null)
     * @return false if no email.
     */
    public static boolean hasAttendeeEmail(Context c, Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        // Only the exact string "1" counts as having an email; null, empty, "0" or any other value
        // gives false.
        String hasEmail = attendee.getDataExtensionByKey("has_email");
        return !TextUtils.isEmpty(hasEmail) && (hasEmail.equals("1"));
    }

    public static boolean hasCurrentAttendeeEmailPermission(Context c) {
        // Decided only by the Restrictions service; the Context argument is not read.
        return Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_messaging_email);
    }

    public static boolean hasCurrentAttendeeDirectMessagePermission(Context c) {
        return Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_messaging_instant);
    }

    /**
     * Does the given Attendee have allowed email address settings
     *
     * @param attendee the attendee (can be null)
     * @return false if not allowed.
     */
    public static boolean hasAllowedEmailMessages(Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        String hasEmail = attendee.getDataExtensionByKey(PROFILE_KEY_ALLOW_EMAIL);
        return !TextUtils.isEmpty(hasEmail) && (hasEmail.equals("1"));
    }

    public static boolean hasCurrentAttendeeAllowedSetting(AttendeeSetting setting) {
        // A non-empty locally stored value decides on its own: "1" gives true and anything else
        // false. optInOut writes this value after a successful update. Only when nothing is stored
        // does the check fall back to the current attendee's profile extensions.
        String userDataValue = Sync.getUserData(setting.getUserDataKey());
        if (!TextUtils.isEmpty(userDataValue)) {
            return userDataValue.equals("1");
        } else {
            Attendee attendee = AttendeeApi.getInstance().getCurrentAttendee();
            // The enum constant's name must be exactly "allow_instant" or "allow_email"; any other
            // setting falls through to false.
            switch (setting.name()) {
                case "allow_instant":
                    return hasAllowedDirectMessages(attendee);
                case "allow_email":
                    return hasAllowedEmailMessages(attendee);
            }

            return false;
        }
    }

    /**
     * Does the given Attendee have allowed direct messages settings
     *
     * @param attendee the attendee (can be null)
     * @return false if not allowed.
     */
    public static boolean hasAllowedDirectMessages(Attendee attendee) {
        if (attendee == null) {
            return false;
        }
        String instant = attendee.getDataExtensionByKey(PROFILE_KEY_ALLOW_DIRECT_MESSAGE);
        return !TextUtils.isEmpty(instant) && (instant.equals("1"));
    }

    /**
     * Update the attendee's direct message setting
     */
    public void optInOutDirectMessages(boolean optIn, final OnFinishListener listener) {
        optInOut(optIn, listener, PROFILE_KEY_ALLOW_DIRECT_MESSAGE);
    }

    public void optInOutEmails(boolean optIn, final OnFinishListener listener) {
        optInOut(optIn, listener, PROFILE_KEY_ALLOW_EMAIL);
    }

    private void optInOut(boolean optIn, final OnFinishListener listener,
                          final String EXT_KEY) {

        // Exactly one key, the given extension key, is sent with "1" for opt-in and "0" for
        // opt-out.
        HashMap<String, String> values = new HashMap<>(3);
        final String optInStr = optIn ? "1" : "0";
        values.put(EXT_KEY, optInStr);

        AttendeeApi.getInstance().updateAttendeeProfile(values, null, success -> {

            // success is a Boolean that may be null, and only an explicit true caches the new
            // value. On failure the stored setting keeps its old value, and
            // hasCurrentAttendeeAllowedSetting keeps reporting it. The listener still receives the
            // raw result, which can be null.
            if (success != null && success) {
                Sync.setUserData(EXT_KEY, optInStr);
            }

            if (listener != null) {
                listener.onFinish(success);
            }
        });
    }

    /**
     * Does the current attendee have at least a email address ?
     *
     * @param c a Context
     * @return false if no email.
     */
    public boolean hasCurrentAttendeeEmail(Context c) {
        return hasAttendeeEmail(c, AttendeeApi.getInstance().getCurrentAttendee());
    }

    /**
     * Posts the recipient id as a string together with the subject and body as a JSON request.
     * onFinishListener is called without a null check, so callers must pass one.
     */
    public void sendEmail(long attendeeId, String subject, String body, final OnFinishListener onFinishListener) {
        Map<String, Object> values = new HashMap<>(3);
        values.put("recipient_id", Long.toString(attendeeId));
        values.put("subject", subject);
        values.put("message", body);
        EbApiRequest.with(EbApiEndpoint.message_email)
                .withValues(values)
                .withRequestAsJSON()
                .withJsonObjectListener(new ApiRequest.JsonObjectRequestListener() {
                    @Override
                    public void onJsonObjectReady(boolean success, ApiRequest request, JSONObject data) {
                        onFinishListener.onFinish(success);
                    }
                })
                .startRequest();
    }

    /**
     * Sync the direct messages.
     */
    public void syncDirectMessages(final Context c) {

        // is feature enabled
        if (!hasCurrentAttendeeDirectMessagePermission(c) || !AttendeeApi.getInstance().isDBPresent()) {
            // Returns without any request or event when the feature is not permitted or the local
            // database is absent.
            return;
        }

        // The same serial is the sender_id of every pushed message and the test for telling sent
        // from received messages in the response.
        final long currentAttendeeSerial = AttendeeApi.getInstance().getCurrentAttendeeId();

        // sync all the unsynced attendees message to the web
        // -- note sync always happens even if no message to sync as we push down all unread messages
        // from the server
        final Cursor messages = DirectMessages.getUnSynchronisedDirectMessages();

        // get the local ids to update
        final List<Integer> unsyncedDirectMessagesIds = new ArrayList<>(messages.getCount());

        // The request object is created before the branch because the two branches configure it
        // differently: a JSON body of pending messages, or a GET with a user filter.
        final EbApiRequest apiRequest = EbApiRequest.with(EbApiEndpoint.message_sync);
        final Map<String, Object> values = new HashMap<>();
        JSONArray messagesSyncJSON = new JSONArray();

        if (messages.getCount() > 0) {
            try {

                apiRequest.withRequestAsJSON();

                int idx = 0;
                while (messages.moveToNext()) {
                    // Cursor columns read: 0 is the local message serial, 1 the other attendee's
                    // serial, 3 the text, 4 the stored UTC send time and 5 the uuid. Column 2 is
                    // not used.
                    int messageSerial = messages.getInt(0);
                    int attendeeSerial = messages.getInt(1);
                    String message = messages.getString(3);
                    String sent = messages.getString(4);
                    String uuid = messages.getString(5);

                    // Local ids are only collected here; they are marked synchronised after the
                    // server answers successfully.
                    unsyncedDirectMessagesIds.add(messageSerial);

                    JSONObject msgSyncJSON = new JSONObject();
                    msgSyncJSON.put("sender_id", currentAttendeeSerial);
                    msgSyncJSON.put("recipient_id", attendeeSerial);
                    msgSyncJSON.put("message", message);

                    // format the date to ISO8601
                    sent = DateUtil.iso8601FromDateTime(DateUtil.datetime_from_utc(sent));

                    msgSyncJSON.put("timestamp", sent);
                    msgSyncJSON.put("uuid", uuid);

                    messagesSyncJSON.put(idx++, msgSyncJSON);
                }

            } catch (JSONException e) {
                Log.d(TAG, "Error when building the direct messages JSON payload");
                // A JSON build error ends the whole sync: no request is sent and no local message
                // is marked synchronised.
                return;
            }
        } else {
            //- add the filters
            values.put("user_id", AttendeeApi.getInstance().getCurrentAttendeeId());
            // With nothing to push, the request is a GET filtered by user_id, and "messages" is
            // still added below as the string "[]".
            apiRequest.asGet();
        }

        messages.close();

        // Both branches send the "messages" value, empty or filled.
        values.put("messages", messagesSyncJSON.toString());

        apiRequest.withValues(values)
                .withVersionPrefKey(PREF_DIRECT_MESSAGES_SYNC_VERSION)
                .withJsonObjectListener((success, request, response) -> {

                    // On failure or a null response nothing happens, and the pushed local messages
                    // stay unmarked.
                    if (success && response != null) {

                        try {
                            // A missing "messages" array throws and is caught below. That also
                            // skips setSynchronised, so pushed messages stay unmarked even though
                            // the request succeeded.
                            final JSONArray received = response.getJSONArray("messages");

                            // do we have any direct messages to sync
                            if (received.length() > 0) {
                                // loop through all attendees we had messages from and update them
                                final List<Integer> attendeesIds = new ArrayList<>(received.length());
                                // new messages added
                                boolean newMessages = false;
                                boolean externalNewMessage = false;

                                for (int i = 0; i < received.length(); i++) {
                                    final JSONObject message = received.getJSONObject(i);

                                    // The other party is the recipient when the sender is the
                                    // current user, and the sender otherwise. For example, with
                                    // current serial 7: sender 7 and recipient 12 gives isSent
                                    // true and other 12; sender 12 and recipient 7 gives isSent
                                    // false and other 12.
                                    final int senderId = message.getInt("sender_id");
                                    final int recipientId = message.getInt("recipient_id");

                                    // messages sent by the user are synced down too
                                    boolean isSent = senderId == currentAttendeeSerial;
                                    // attendee without current userId in relation
                                    final int otherAttendeeId = isSent ? recipientId : senderId;

                                    // try to add to db
                                    if (DirectMessages.addDirectMessageFromSync(otherAttendeeId,
                                            isSent,
                                            message.getString("message"),
                                            message.getString("timestamp"),
                                            message.getString("uuid"))) {
                                        // Only messages that addDirectMessageFromSync reports as
                                        // added are counted. The same attendee id is appended once
                                        // per added message, so the list can hold duplicates.
                                        attendeesIds.add(otherAttendeeId);
                                        newMessages = true;
                                        // Once any added message comes from another attendee the
                                        // flag stays true for the rest of the loop.
                                        externalNewMessage = externalNewMessage || !isSent;
                                    }
                                }

                                // broadcast to the app the new messages
                                if (newMessages) {
                                    // Posted only when at least one message was added. mReceived
                                    // lets subscribers tell incoming messages apart from the
                                    // user's own sent messages synced down.
                                    BusProvider.post(new OnNewDirectMessagesSynced(externalNewMessage, attendeesIds));
                                }
                            }

                            // Marking runs after the received messages are stored and only on a
                            // parsed successful response. In the GET case the list is empty and
                            // this step is skipped.
                            if (!unsyncedDirectMessagesIds.isEmpty()) {
                                // no error mark all local messages as sent
                                DirectMessages.setSynchronised(unsyncedDirectMessagesIds);
                                // Posted only when local messages were pushed and then marked
                                // synchronised.
                                BusProvider.post(new OnPendingDirectMessageSent());
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "Error when reading the direct messages sync response");
                        }
                    }

                }).startRequest();
    }

    public static class OnPendingDirectMessageSent {
    }

    /**
     * Marks the conversation read in local storage and posts the event; no server request is made
     * and the Context is not read.
     */
    public void flagConversationAsRead(Context c, int attendeeId) {
        DirectMessages.flagAsRead(attendeeId);
        BusProvider.post(new OnDirectMessageConversationRead(attendeeId));
    }

    public static class OnNewDirectMessagesSynced {
        /**
         * True when at least one newly added message came from another attendee rather than from
         * the current user.
         */
        public boolean mReceived;

        // the serials id of the users for which we have new messages
        public List<Integer> mOtherAttendeeIds;

        public OnNewDirectMessagesSynced(boolean received, List<Integer> otherAttendeeIds) {
            this.mReceived = received;
            this.mOtherAttendeeIds = otherAttendeeIds;
        }
    }

    public static class OnDirectMessageConversationRead {
        public int mOtherAttendeeSerial;

        public OnDirectMessageConversationRead(int otherAttendeeId) {
            this.mOtherAttendeeSerial = otherAttendeeId;
        }
    }
}
