/*
 * Sends locally unsynchronized feedback answers to the feedback sync endpoint and saves the
 * answers the server sends back. sync reads a cursor of unsynchronized rows and builds a JSON
 * "feedback" array, alongside a list of identifiers for the rows that converted. It posts that
 * array, or sends a GET when the cursor yielded no rows. The response handler moves to the disk
 * thread, marks the sent rows synchronized, saves the returned answers in one transaction and
 * injects configured pending feedback. It then posts bus events and calls the listener on the UI
 * thread.
 */
package com.selbero.azimov.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSyncApi {

    public static class FeedbackSent {
    }

    private static final String TAG = "FeedbackSyncApi";

    /**
     * Passed to withVersionPrefKey on every sync request.
     */
    public static final String SYNC_VERSION_PREF_KEY = "FeedbackSyncApi_sync_version";

    protected static FeedbackSyncApi INSTANCE;

    protected List<FeedbackAnswer> mAnswers;

    protected String mObjectId;

    protected long mFeedbackSet;

    protected boolean mApiMessageShown;

    protected FeedbackSyncApi() {
        super();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static FeedbackSyncApi getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new FeedbackSyncApi();
        }

        return INSTANCE;
    }

    /**
     * Filled on the disk thread and read by the UI-thread callback; a fresh one is made for each
     * response.
     */
    private static class ResponseResult {
        boolean apiSuccess;
        boolean hasFeedbackChanges;
        boolean hasRequireFeedbackChanges;
    }

    /**
     * When the endpoint is disabled, the listener gets true at once and the database is not read.
     */
    public void sync(final OnFinishListener listener) {
        if(!isEnabled()) {
            if(listener != null) {
                listener.onFinish(true);
            }
            return;
        }

        JSONObject obj = new JSONObject();

        boolean hasFeedback = false;
        JSONArray feedbackArray = new JSONArray();

        final List<FeedbackAnswers.FeedbackAnswerIdentifier> feedbackIdentifiers =
                new ArrayList<FeedbackAnswers.FeedbackAnswerIdentifier>();

        try {
            final Cursor cursor = FeedbackAnswers.getUnSynchronizedItemsCursor();
            try {
                while(cursor.moveToNext()) {
                    try {
                        JSONObject feedbackObj = new JSONObject();

                        // Column lookups throw for a missing column; that exception is caught
                        // below and only this row is skipped.
                        final String eventSerial = cursor.getString(cursor.getColumnIndexOrThrow("event_Serial"));
                        final String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                        final long questionSerial = cursor.getLong(cursor.getColumnIndexOrThrow("question_serial"));
                        final long questionSetId = cursor.getLong(cursor.getColumnIndexOrThrow("set_id"));

                        feedbackObj.put("object_id", eventSerial);
                        feedbackObj.put("type", type);
                        feedbackObj.put("question_set_id", String.valueOf(questionSetId));
                        feedbackObj.put("question_id", String.valueOf(questionSerial));

                        final String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                        // An empty timestamp or "0" counts as unset and is replaced by the current
                        // time; any other value is parsed as UTC.
                        if(TextUtils.isEmpty(timestamp) || TextUtils.equals(timestamp, "0")) {
                            feedbackObj.put("timestamp", DateUtil.DateBuilder.withDateNow().getIso8601String());
                        } else {
                            feedbackObj.put("timestamp", DateUtil.DateBuilder.withDateUTC(timestamp).getIso8601String());
                        }

                        final String answer = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));
                        // A non-empty answer must be JSON array text; otherwise the JSONException
                        // below skips the row.
                        if(TextUtils.isEmpty(answer)) {
                            feedbackObj.put("values", new JSONArray());
                        } else {
                            feedbackObj.put("values", new JSONArray(answer));
                        }

                        feedbackArray.put(feedbackObj);
                        // The identifier is added only after the JSON is built, so only rows that
                        // were sent are marked synchronized on success.
                        feedbackIdentifiers.add(new FeedbackAnswers.FeedbackAnswerIdentifier(eventSerial, type, questionSetId, questionSerial));
                        hasFeedback = true;
                    } catch (JSONException e) {
                        Log.d(TAG, "JSON invalid", e);
                        hasFeedback = true;
                    } catch (Exception e) {
                        Log.d(TAG, "Error in sync");
                        hasFeedback = true;
                    }
                }

                obj.put("feedback", feedbackArray);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        } catch(JSONException e) {
            Log.d(TAG, "JSON invalid", e);
        }

        final JSONObject finalObj = obj;
        // Effectively final copies so the lambdas and the request setup can capture them.
        final boolean finalHasFeedback = hasFeedback;

        final ApiRequest.JsonObjectRequestListener listenerFeedback = (success, request, response) -> {
            // perform it on the disk thread
            ThreadManager.disk().run(() -> {
                final FeedbackSyncApi.ResponseResult result = new FeedbackSyncApi.ResponseResult();
                // Success needs both the request's success flag and a non-null response body.
                result.apiSuccess = success && response != null;

                if(result.apiSuccess) {
                    // Rows are marked synchronized before the response body is parsed. Later parse
                    // errors therefore do not undo the marking.
                    for(FeedbackAnswers.FeedbackAnswerIdentifier identifier : feedbackIdentifiers) {
                        FeedbackAnswers.setItemSynchronized(identifier);
                    }

                    // The feedback returned by the server is saved locally, so every answer it
                    // reports is stored as synchronized with its timestamp.
                    final JSONArray responseFeedbackArray = response.optJSONArray("feedback");
                    // Without a "feedback" array, hasFeedbackChanges stays false and no change
                    // event is posted.
                    if(responseFeedbackArray != null) {
                        final SQLiteDatabase db = FeedbackAnswers.getDb();
                        // endTransaction in the finally block commits only if
                        // setTransactionSuccessful was reached. An exception thrown outside the
                        // per-entry catch rolls back every save in this batch.
                        db.beginTransaction();

                        try {
                            for (int i = 0, length = responseFeedbackArray.length(); i < length; i++) {
                                // save answers
                                try {
                                    final JSONObject answerObject = responseFeedbackArray.getJSONObject(i);
                                    final String objectId = answerObject.getString("object_id");
                                    final long questionId = answerObject.getLong("question_id");
                                    final long questionSetId = answerObject.getLong("question_set_id");

                                    // timestamp is already in the format output by DateBuilder.getIso8601String
                                    final String timestamp = answerObject.getString("timestamp");

                                    final String feedbackType = DataObjectUtil.getShortTypeFromType(answerObject.getString("type"));

                                    JSONArray answers;
                                    // "values" may come as a JSON array or as a string holding
                                    // array text; the string form is parsed as a fallback.
                                    try {
                                        answers = answerObject.getJSONArray("values");
                                    } catch (JSONException e) {
                                        answers = new JSONArray(answerObject.getString("values"));
                                    }

                                    FeedbackAnswer.saveAnswer(objectId, feedbackType, questionId, questionSetId, answers, timestamp, true);
                                    // A question id of -1 makes the UI-thread step post
                                    // OnRequiredFeedbackChanged as well.
                                    if(questionId == -1) {
                                        result.hasRequireFeedbackChanges = true;
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry turns the listener's result to false, but
                                    // the loop goes on and the other entries are still committed.
                                    Log.e(TAG, "sync", e);
                                    result.apiSuccess = false;
                                }
                            }

                            // add any injected pending feedback configured in the settings
                            injectPendingFeedback();

                            // Set whenever the response had a feedback array, even an empty one.
                            result.hasFeedbackChanges = true;
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }

                // then on the UI thread do the callbacks
                Util.runOnUiThread(() -> {
                    // Bus events and the listener run on the UI thread, after all disk work for
                    // this response is done.
                    if (result.hasFeedbackChanges) {
                        BusProvider.post(new FeedbackAnswers.OnFeedbackChanged());
                    }

                    if (result.hasRequireFeedbackChanges) {
                        BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                    }

                    if(listener != null) {
                        listener.onFinish(result.apiSuccess);
                    }
                });
            });
        };

        final ApiRequest request = EbApiRequest.with(EbApiEndpoint.feedback_sync);

        // No cursor rows means a plain GET with no body; otherwise the built object, possibly with
        // an empty array, is sent.
        if(!finalHasFeedback) {
            request.asGet();
        } else {
            request.withJSONObject(finalObj);
        }

        request.withVersionPrefKey(SYNC_VERSION_PREF_KEY)
                .withJsonObjectListener(listenerFeedback)
                .startRequest();
    }
    /**
     * Injects the pending feedback configured in the settings.
     */
    public void injectPendingFeedback() {
        injectPendingFeedbackFromSettingsKv();
    }

    /**
     * Reads favorite ids from the configuration and updates each one not yet added as pending
     * feedback of type "e". Null ids and ids below 1 are skipped. Example: for [0, 5, null, 7]
     * where 7 was already added, only 5 is updated.
     */
    public void injectPendingFeedbackFromSettingsKv() {
        List<Long> pendingFeedbackList = CONFIG.eventFeedbackInjectedFavorites();
        for(int i=0;i<pendingFeedbackList.size();i++) {
            Long favoriteId = pendingFeedbackList.get(i);
            if(favoriteId == null || favoriteId < 1) {
                continue;
            }
            // Already-added favorites are skipped, so repeated syncs do not update the same
            // favorite again.
            if(FeedbackAnswer.isPendingFeedbackAdded(favoriteId, "e")) {
                // do not reset this if it's already been added once
                continue;
            }

            EventFavorites.updateFavoriteInFeedback(favoriteId, true);
        }
    }

    public boolean isEnabled() {
        return EbApiEndpoint.feedback_sync.isEnabled();
    }

    /**
     * The endpoint's enabled state is passed into the configuration lookup, which gives the final
     * answer.
     */
    public boolean isAutoSyncEnabled() {
        return CONFIG.feedbackEnableAutoSync(isEnabled());
    }

    public boolean allowsRepost() {
        return true;
    }

    /**
     * Stores the given list reference as is; sync does not read this field.
     */
    public void setAnswers(List<FeedbackAnswer> answers) {
        this.mAnswers = answers;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public void setFeedbackSet(long feedbackSet) {
        this.mFeedbackSet = feedbackSet;
    }

    public void setApiMessageShown(boolean mApiMessageShown) {
        this.mApiMessageShown = mApiMessageShown;
    }

    public boolean isApiMessageShown() {
        return this.mApiMessageShown;
    }

    public boolean hideWhenSynchronized() {
        return false;
    }

    public boolean shouldShowConfirmation() {
        return false;
    }
}
