package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Model of a feedback answer that is only stored in the user database.
 * Allows for ease of saving/managing individual question answers.
 *
 */
public class FeedbackAnswer extends FeedbackAnswers {
    /**
     * The tag for this class.
     */
    private static final String TAG = "FeedbackAnswer";

    /**
     * The object ID for this feedback answer.
     */
    private String mObjectId;
    /**
     * The object type for this feedback answer.
     */
    private String mObjectType;
    /**
     * The set ID for this feedback answer.
     */
    private int mSetId;
    /**
     * The question serial for this feedback answer.
     */
    private long mQuestionSerial;
    /**
     * The answer to the question.
     */
    private JSONArray mAnswer = new JSONArray();

    /**
     * Constructor.
     *
     * @param objectId       the object ID
     * @param objectType     the object type
     * @param setId          the set ID
     * @param questionSerial the question serial
     */
    public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial) {
        super();
        this.mObjectId = objectId;
        this.mObjectType = objectType;
        this.mSetId = setId;
        this.mQuestionSerial = questionSerial;
    }

    /**
     * Return whether this has already been saved to the database
     *
     * @return {@code true} if it has {@code false} otherwise
     */
    public boolean doesDbHaveAnswer() {
        // Returns false when the database is not usable, which makes saveToDb try an insert path.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "doesDbHaveAnswer", false, database -> {
            boolean rtn = false;
            // look up the row for this object, set and question
            Cursor cursor = database.rawQuery("SELECT " + COL_SERIAL + " FROM " + TABLE_NAME + " " +
                            "WHERE " + COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_TYPE + "=? AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=?",
                    new String[]{getEventCode(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});
            // if there is a value
            rtn = cursor.moveToFirst();
            // The cursor is closed before returning so the query does not hold database resources.
            cursor.close();


            return rtn;
        });
    }

    /**
     * Saves the details of this object to the database.
     */
    public void saveToDb() {
        // The existence check and the write run as separate database calls, so the
        // update-or-insert choice reflects the state at the check.
        UserDatabaseSyncAccess.withSafeDb(TAG, "saveToDb", (database) -> {
            // if it has already been saved
            if (doesDbHaveAnswer()) {
                // An empty answer means the user cleared it, so the stored row is removed rather
                // than kept blank.
                if (mAnswer.length() > 0) {
                    // update that value
                    ContentValues vals = new ContentValues();
                    // The answer is stored as the array's JSON text, e.g. ["1"], and is matched by
                    // string equality elsewhere.
                    vals.put(COL_ANSWER, mAnswer.toString());
                    // The date
                    vals.put(COL_TIMESTAMP, DateUtil.DateBuilder
                            .withDateNow()
                            .getUtcIsoString());
                    // forcibly mark as not synchronised
                    vals.put(COL_SYNCHRONISED, 0);
                    // update the question in the DB
                    database.update(TABLE_NAME, vals, COL_PID + " = ? AND " + COL_SERIAL + "=? " +
                                    "AND " + COL_TYPE + "=? AND " + COL_SET_ID + "=? " +
                                    "AND " + COL_QST_SERIAL + "=?",
                            new String[]{getEventCode(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});
                    // delete the entry with answer 0 and question serial -1 for this object
                    database.delete(TABLE_NAME, COL_ANSWER + " = 0 AND " +
                                    COL_QST_SERIAL + " = -1 AND " + COL_SERIAL + " = ?",
                            new String[]{mObjectId});
                } else {
                    // delete the value
                    database.delete(TABLE_NAME, COL_PID + " = ? AND " +
                                    COL_SERIAL + "=? AND " + COL_TYPE + "=? AND " +
                                    COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=?",
                            new String[]{getEventCode(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});
                }
            } else if (mAnswer.length() > 0) {
                // add the value to the db
                ContentValues vals = new ContentValues();
                vals.put(COL_PID, getEventCode());
                vals.put(COL_SERIAL, mObjectId);
                vals.put(COL_TYPE, mObjectType);
                vals.put(COL_SET_ID, mSetId);
                vals.put(COL_QST_SERIAL, mQuestionSerial);
                vals.put(COL_ANSWER, mAnswer.toString());
                // The timestamp and synchronised columns are left to the table defaults, so a new
                // row starts unsynchronised.
                database.insert(TABLE_NAME, null, vals);

            }
            return null;
        });
    }

    /**
     * Gets the answer array as a string from the database.
     *
     * @return the answer string
     */
    public String getAnswerFromDb() {
        // Returns null both when no row matches and when the database is not usable.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getAnswerFromDb", null, database -> {
            String rtn = null;
            // look up the answer for this object, set and question
            Cursor cursor = database.rawQuery("SELECT " + COL_ANSWER + " FROM " + TABLE_NAME + " " +
                            "WHERE " + COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_TYPE + "=? " +
                            "AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=? ",
                    new String[]{getEventCode(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});
            // if there is a value
            if (cursor.moveToFirst()) {
                // get the answer
                rtn = cursor.getString(cursor.getColumnIndexOrThrow(COL_ANSWER));
            }

            cursor.close();
            return rtn;
        });
    }

    /**
     * Returns whether this answer is synchronized.
     *
     * @return {@code true} if the answer was synchronized, {@code false} otherwise
     */
    public boolean isSynchronized() {
        return UserDatabaseSyncAccess.withSafeDb(TAG, "isSynchronized", false, (database) -> {
            boolean rtn = false;
            // look up the synchronised flag for this object, set and question
            Cursor cursor = database.rawQuery("SELECT " + COL_SYNCHRONISED + " FROM " + TABLE_NAME + " " +
                            "WHERE " + COL_PID + " = ? AND " + COL_SERIAL + "=? AND " + COL_TYPE + "=? " +
                            "AND " + COL_SET_ID + "=? AND " + COL_QST_SERIAL + "=? ",
                    new String[]{getEventCode(), mObjectId, mObjectType, String.valueOf(mSetId), String.valueOf(mQuestionSerial)});
            // if there is a value
            if (cursor.moveToFirst()) {
                // get the synchronised flag
                rtn = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SYNCHRONISED)) == 1;
            }

            cursor.close();
            return rtn;
        });
    }

    /**
     * Get answer for this feedback question.
     *
     * @return the answer to the question.
     */
    public JSONArray getAnswer() {
        return mAnswer;
    }

    /**
     * Set answer for this feedback question.
     *
     * @param answer the answer to the question.
     */
    public void setAnswer(JSONArray answer) {
        // Null is replaced by an empty array so length checks in saveToDb never see null.
        this.mAnswer = (answer == null) ?
                new JSONArray() : answer;
    }

    /**
     * Set answer for this feedback question to "pending".
     */
    public void setAnswerPending() {
        try {
            // On a parse failure the previous answer is kept and the error is only logged.
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_PENDING));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Set answer for this feedback question to "completed".
     */
    public void setAnswerCompleted() {
        try {
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_COMPLETED));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Set answer for this feedback question to "not attended".
     */
    public void setAnswerNotAttended() {
        try {
            setAnswer(new JSONArray(FEEDBACK_ANSWER_REQUIRED_NOT_ATTENDED));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public long getQuestionSerial() {
        return mQuestionSerial;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + mObjectId + '\'' +
                ", mObjectType='" + mObjectType + '\'' +
                ", mSetId=" + mSetId +
                ", mQuestionSerial=" + mQuestionSerial +
                ", mAnswer='" + mAnswer + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Field equality also requires the base class to agree, and includes the answer array.
        if (!super.equals(o)) return false;
        FeedbackAnswer that = (FeedbackAnswer) o;
        return mQuestionSerial == that.mQuestionSerial &&
                mSetId == that.mSetId &&
                Objects.equals(mAnswer, that.mAnswer) &&
                Objects.equals(mObjectId, that.mObjectId) &&
                Objects.equals(mObjectType, that.mObjectType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mObjectId != null ? mObjectId.hashCode() : 0);
        result = 31 * result + (mObjectType != null ? mObjectType.hashCode() : 0);
        result = 31 * result + mSetId;
        // The long serial is narrowed to int, so serials differing only in high bits share a hash.
        result = 31 * result + (int) mQuestionSerial;
        result = 31 * result + (mAnswer != null ? mAnswer.hashCode() : 0);
        return result;
    }

    /**
     * Returns the event code from the persisted app info object.
     *
     * @return the event code
     */
    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // An empty or null event code becomes "" so it can still be bound as a query argument.
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }
}
