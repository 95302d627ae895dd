package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.pojo.sections.FeedbackDataExtensionSection;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Feedback answers get pushed to the user database because they will be added by the user.
 *
 */
public class FeedbackAnswers extends UserDataBase {
    /**
     * The tag for this class.
     */
    public static final String TAG = "FeedbackAnswers";

    /**
     * The feedback answer table.
     */
    public static final String TABLE_NAME = "FeedbackAnswers";

    /**
     * Column for associated product code.
     */
    public static final String COL_PID = "pid";

    /**
     * Column from event serial
     */
    public static final String COL_SERIAL = "event_Serial";
    /**
     * Column for event type.
     */
    public static final String COL_TYPE = "type";
    /**
     * Column for the question set ID.
     */
    public static final String COL_SET_ID = "set_id";
    /**
     * Column for the question ID.
     */
    public static final String COL_QST_SERIAL = "question_serial";

    /**
     * Column for the answer
     */
    public static final String COL_ANSWER = "ANSWER";

    /**
     * Column to store feedback answer added timestamp
     */
    public static final String COL_TIMESTAMP = "timestamp";

    /**
     * Whether or not this has been synchronised
     */
    public static final String COL_SYNCHRONISED = "synchronised";

    /**
     * SQL statement creating the feedback answer table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_PID + " TEXT, " +
            COL_SERIAL + " TEXT, " + COL_TYPE + " TEXT, " + COL_SET_ID + " INTEGER, " + COL_QST_SERIAL + " INTEGER, " +
            COL_ANSWER + " TEXT, " + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
            COL_SYNCHRONISED + " INTEGER DEFAULT(0) );";

    /**
     * Constant describing feedback as pending.
     */
    public static final String FEEDBACK_ANSWER_REQUIRED_PENDING = "[\"0\"]";

    /**
     * Constant describing feedback as complete.
     */
    public static final String FEEDBACK_ANSWER_REQUIRED_COMPLETED = "[\"1\"]";

    /**
     * Constant describing feedback as not attended.
     */
    public static final String FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED = "[\"-1\"]";

    /**
     * Question id used for pending general feedback.
     * Predefined Value ={question_id , set_id} = -1
     */
    public static final int FEEDBACK_QUESTION_ID_PENDING = -1;

    /**
     * Question set id used for pending general feedback.
     * Predefined Value={question_id , set_id} = -1
     */
    public static final int FEEDBACK_QUESTION_SET_ID_PENDING = -1;

    /**
     * Retrieves unsynchronized feedback answer (questions and answers) as a cursor.
     *
     * @return unsynchronized feedback
     */
    public static Cursor getUnSynchronizedItemsCursor() {
        // The fallback is an empty cursor with no columns, so callers must handle a zero-row
        // result with no column indices.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "isPendingFeedbackAdded",
                new MatrixCursor(new String[0]),
                // get the cursor for unsynchronised feedback
                database -> database.query(TABLE_NAME,
                        // the columns describing each answer
                        new String[]{COL_SERIAL, COL_SET_ID, COL_QST_SERIAL, COL_TIMESTAMP, COL_ANSWER, COL_TYPE},
                        // unsynchronised answers for the current event code
                        COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
                        new String[]{getEventCode()}, null, null,
                        COL_SERIAL));
    }

    /**
     * Save a feedback answer to the database.
     *
     * @param eventSerial     feedback object event serial
     * @param eventType       feedback object type
     * @param questionSerial  questions serial
     * @param questionSetID   question set ID
     * @param answers        answer JSON
     * @param timestamp       timestamp
     * @param isSynchronized  indicates if the answer was synchronized or no
     * @return {@code true} if the answer was saved to the database, {@code false} otherwise
     */
    public static boolean saveAnswer(final String eventSerial,
                                     final String eventType,
                                     final long questionSerial,
                                     final long questionSetID,
                                     final JSONArray answers,
                                     final String timestamp,
                                     final boolean isSynchronized) {
        return UserDatabaseSyncAccess.withSafeDb(TAG, "saveAnswer", false, (database) -> {
            final ContentValues vals = new ContentValues();
            // Null answers are stored as NULL rather than an empty string or "[]"
            if (answers == null) {
                vals.putNull(COL_ANSWER);
            } else {
                vals.put(COL_ANSWER, answers.toString());
            }

            String timestampUtc = null;
            // if a timestamp wasn't provided
            if (timestamp == null) {
                // get the date first
                timestampUtc = DateUtil.DateBuilder
                        .withDateNow()
                        .getUtcIsoString();
            } else {
                // A supplied timestamp must be ISO 8601; it is normalised to UTC before storage.
                timestampUtc = DateUtil.DateBuilder
                        .withDateIso8601(timestamp)
                        .getUtcIsoString();
            }

            // The date
            vals.put(COL_TIMESTAMP, timestampUtc);
            // mark the value as synchronised or not
            vals.put(COL_SYNCHRONISED, isSynchronized ? 1 : 0);

            // An update is tried first; rows are keyed by event code, object, type, set and
            // question, so a repeated save overwrites rather than duplicates.
            boolean rtn = database.update(TABLE_NAME, vals,
                    // where it relates to the same set and question
                    COL_PID + " = ? AND " +
                            COL_SERIAL + " = ? AND " +
                            COL_TYPE + " = ? AND " +
                            COL_SET_ID + " = ? AND " +
                            COL_QST_SERIAL + " = ?", new String[]{
                            getEventCode(),
                            eventSerial,
                            eventType,
                            String.valueOf(questionSetID),
                            String.valueOf(questionSerial)
                    }) > 0;

            // if no record was updated
            if (!rtn) {
                // add the identifying values
                vals.put(COL_PID, getEventCode());
                vals.put(COL_SERIAL, eventSerial);
                vals.put(COL_TYPE, eventType);
                vals.put(COL_SET_ID, questionSetID);
                vals.put(COL_QST_SERIAL, questionSerial);
                // try to insert it
                rtn = database.insert(TABLE_NAME, null, vals) > 0;
            }

            return rtn;
        });
    }

    /**
     * Mark an existing feedback answer as synchronized
     *
     * @param answerIdentifier the answer identifier
     */
    public static void setItemSynchronized(FeedbackAnswerIdentifier answerIdentifier) {
        // Create an object value so that we can set it to 1
        UserDatabaseSyncAccess.withSafeDb(TAG, "setItemSynchronized", (database) -> {
            ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED, 1);
            int updated = database.update(TABLE_NAME, values,
                    COL_PID + " = ? AND " +
                            COL_SERIAL + " = ? AND " +
                            COL_TYPE + " = ? AND " +
                            COL_SET_ID + " = ? AND " +
                            COL_QST_SERIAL + " = ?", new String[]{
                            getEventCode(),
                            answerIdentifier.objectId,
                            answerIdentifier.objectType,
                            String.valueOf(answerIdentifier.setId),
                            String.valueOf(answerIdentifier.questionId)
                    });

            // With no existing row, a synchronised placeholder with an empty answer "[]" is
            // inserted so the answer is not sent again.
            if (updated <= 0) {
                values.put(COL_SERIAL, answerIdentifier.objectId);
                values.put(COL_PID, getEventCode());
                values.put(COL_SET_ID, answerIdentifier.setId);
                values.put(COL_QST_SERIAL, answerIdentifier.questionId);
                // insert a synchronised stand-in row with an empty answer
                values.put(COL_ANSWER, new JSONArray().toString());
                values.put(COL_TIMESTAMP, DateUtil.DateBuilder.withDateNow().getUtcIsoString());
                values.put(COL_TYPE, answerIdentifier.objectType);
                database.insert(TABLE_NAME, null, values);
            }
            return null;
        });
    }

    /**
     * retrieves a feedback answer from the DB
     *
     * @param eventSerial     The event ID or session fk
     * @param eventType       The event type (e or fs)
     * @param questionSetId   The question set id
     * @param questionSerial  The question serial
     * @return the feedback answer from the DB
     */
    public static String getAnswer(String eventSerial, String eventType, long questionSetId, long questionSerial) {
        // Reads through Query rather than withSafeDb, so a null cursor is possible and checked.
        Cursor cursor = Query.with(TABLE_NAME, new String[]{COL_ANSWER, COL_SET_ID})
                .where(COL_PID + " = ? AND " + COL_SERIAL + " = ? AND " + COL_TYPE + " = ? AND " +
                        COL_SET_ID + " = ? AND " + COL_QST_SERIAL + " = ?")
                .whereArgs(new String[]{getEventCode(), eventSerial, eventType, String.valueOf(questionSetId), String.valueOf(questionSerial)})
                .getCursor();

        String answer = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 is the answer, the first requested column.
            answer = cursor.getString(0);
        }

        DatabaseUtil.closeCursor(cursor);

        return answer;
    }

    /**
     * Provides a list of events which have 'Required' feedback set, contingent
     * on whether or not the required feedback is complete
     *
     * @param isCompleted whether the feedback should be marked as completed.
     * @return the list of event serials where the feedback completion matches
     * the given {@code isCompleted}
     */
    public static List<Long> getEventSerialsWithRequiredFeedback(final boolean isCompleted) {
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getEventSerialsWithRequiredFeedback", new ArrayList<>(), (database) -> {
            List<Long> uncompletedAnswers = new ArrayList<>();
            Cursor cursor = database.query(TABLE_NAME, new String[]{COL_SERIAL},
                    // get the event ids with the requested required feedback state
                    COL_PID + " = ? AND " + COL_TYPE + "=? AND " + COL_QST_SERIAL + "=? " +
                            "AND " + COL_ANSWER + "=?",
                    new String[]{getEventCode(), "e", Integer.toString(-1),
                            isCompleted ? FEEDBACK_ANSWER_REQUIRED_COMPLETED : FEEDBACK_ANSWER_REQUIRED_PENDING},
                    null, null, null);
            if (cursor != null) {
                // whether pending entries are limited to favorite or injected events
                boolean forceCompletedAnswer = CONFIG.addFavoriteToFeedback() && !isCompleted;
                List<Long> injectedList = CONFIG.eventFeedbackInjectedFavorites();
                while (cursor.moveToNext()) {
                    // The object serial column is TEXT and is read as a long here.
                    long eventSerial = cursor.getLong(0);
                    Event event = new Event(eventSerial);
                    // skip pending events that are neither injected nor favorited
                    if (forceCompletedAnswer && !injectedList.contains(eventSerial) && !event.isFavorite()) {
                        continue;
                    }

                    // we need to determine if feedback is visible here
                    if (!FeedbackDataExtensionSection.isFeedbackVisible(event)) {
                        continue;
                    }

                    // we need to determine if feedback actually exists here
                    if (!hasFeedback(event)) {
                        continue;
                    }

                    uncompletedAnswers.add(eventSerial);
                }

                cursor.close();
            }

            return uncompletedAnswers;
        });
    }

    /**
     * Determines if a data object has feedback
     *
     * @param dataObject the object to check
     * @return {@code true} if the object has feedback, {@code false}. otherwise
     */
    public static boolean hasFeedback(final DataObject dataObject) {
        // get The feedback details types
        List<String> feedbackDetailTypes = new ArrayList<>();
        boolean hasFeedback = false;
        Cursor detailsDisplayCursor = null;
        try {
            detailsDisplayCursor = DetailsDisplay.getDetailsDisplaysForDataObjCursor(dataObject,
                    Collections.singletonList(DetailsDisplay.EStyle.FEEDBACK.toString()));
            while (detailsDisplayCursor.moveToNext()) {
                // Column 3 of the details-display cursor holds the data-extension key naming the
                // question set.
                String detDispType = detailsDisplayCursor.getString(3);
                if (Util.hasValue(detDispType)) {
                    feedbackDetailTypes.add(detDispType);
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, "hasFeedback: SQLException retrieving detail display types: " + e.getMessage());
            // A failure reading display types is treated as no feedback.
            return false;
        } finally {
            if (detailsDisplayCursor != null) {
                detailsDisplayCursor.close();
            }
        }

        // If we don't have any feedback detail types, we can stop here
        if (feedbackDetailTypes.isEmpty()) {
            return false;
        }

        // Extract the event feedback set IDs from the data object
        List<Integer> eventQuestionSets = new ArrayList<>();
        for (String detailType : feedbackDetailTypes) {
            // A missing or non-numeric extension value parses to -1 and is skipped.
            int questionSetId = MathUtil.parseInteger(dataObject.getDataExtensionByKey(detailType), -1);
            if (questionSetId != -1) {
                eventQuestionSets.add(questionSetId);
            }
        }

        // Go through the questions sets and check if any one has attached questions
        for (int setId : eventQuestionSets) {
            try {
                FeedbackQuestionSet questionSet = new FeedbackQuestionSet(setId);
                // One set with at least one question is enough.
                if (!questionSet.getAllQuestions().isEmpty()) {
                    hasFeedback = true;
                    break;
                }
            } catch (SQLException e) {
                // A failing set is logged and the remaining sets are still checked.
                Log.d(TAG, "hasFeedback: SQLException retrieving question set for set id " + setId + ": " + e.getMessage());
            }
        }

        return hasFeedback;
    }

    /**
     * Get required feedback answer for feedback recorded
     * for a specific event object
     *
     * @param eventSerial event serial object
     * @param eventType   event type object (e or fs)
     * @return the answer string
     */
    public static String getRequiredFeedbackAnswer(final String eventSerial, final String eventType) {
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getRequiredFeedbackAnswer", null, database -> {
            // we actually need to return the string
            String returnString = null;
            // Only the required-feedback row (question serial -1) is read; the first match wins if
            // several exist.
            Cursor cursor = database.query(TABLE_NAME, new String[]{COL_ANSWER},
                    COL_PID + " = ?" +
                            " AND " + COL_QST_SERIAL + "=?" +
                            " AND " + COL_SERIAL + "=?" +
                            " AND " + COL_TYPE + "=?",
                    new String[]{getEventCode(),

                            String.valueOf(-1),

                            eventSerial,
                            eventType,
                    }, null, null, null);

            // if we actually got anything
            if (cursor != null) {
                // move to the first record
                if (cursor.moveToFirst()) {
                    // get the returning string
                    returnString = cursor.getString(0);
                }
                // close the cursor
                cursor.close();
            }

            return returnString;
        });
    }

    /**
     * Checks if the given feedback serial exists in the table
     *
     * @param objectSerial the object serial.
     * @param objectType   the object type.
     * @return {@code true} if there is a pending feedback record for the object serial and object type
     */
    public static boolean isPendingFeedbackAdded(final long objectSerial, final String objectType) {
        return UserDatabaseSyncAccess.withSafeDb(TAG, "isPendingFeedbackAdded", false, (database) -> {
            // true if a required feedback record exists for the object
            boolean matchFound = false;
            Cursor cursor = database.query(TABLE_NAME, new String[]{COL_SERIAL},
                    // get the required feedback rows for this object
                    COL_SERIAL + "=? AND " + COL_PID + " =? AND " +
                            COL_TYPE + "=? AND " + COL_QST_SERIAL + "=? ",
                    new String[]{String.valueOf(objectSerial), getEventCode(), objectType, Integer.toString(-1)},
                    null, null, null);

            if (cursor != null) {
                try {
                    // Any matching row counts, whatever its answer, pending or completed.
                    if (cursor.getCount() > 0) {
                        matchFound = true;
                    }
                } finally {
                    cursor.close();
                }
            }
            return matchFound;
        });
    }

    /**
     * Returns the event code from the persisted app info object.
     *
     * @return the event code
     */
    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }

    /**
     * A class to allow bundling the feedback answer identifiers.
     */
    public static class FeedbackAnswerIdentifier {
        /**
         * Field values are bound as strings in WHERE clauses, so setId and questionId must match
         * the stored numbers exactly.
         */
        public final String objectId;
        public final String objectType;
        public final long setId;
        public final long questionId;

        public FeedbackAnswerIdentifier(
                String objectId,
                String objectType,
                long setId,
                long questionId
        ) {
            this.objectId = objectId;
            this.objectType = objectType;
            this.setId = setId;
            this.questionId = questionId;
        }
    }

    /**
     * Event posted when required feedback changes.
     */
    public static class OnRequiredFeedbackChanged {}

    /**
     * Event posted when manual feedback changes.
     */
    public static class OnFeedbackChanged {
        /**
         * Indicates whether a soft refresh for the event should take place
         */
        public boolean softRefresh;
    }
}
