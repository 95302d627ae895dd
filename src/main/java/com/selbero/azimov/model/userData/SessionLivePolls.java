/*
 * Stores live poll questions for conference sessions in a local SQL table and turns query rows
 * back into immutable poll objects. Static methods write server poll data (addOrUpdatePoll),
 * record the user's answers (updateAnswers, setAnswersSent) and build loaders or cursors for
 * reading. Every filtered query and write is scoped by the event code from getEventCode, except
 * the lookups by id or group id. getProjection fixes the column order that the Cursor constructor
 * reads by index, so rows for the constructor must come from a loader built with that projection.
 * Two polls sharing a group id form a two-round pair, resolved through getRoundIndex and
 * getOtherRound.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SessionLivePolls extends UserDataBase {

    private static final String TAG = SessionLivePolls.class.getSimpleName();
    public static final String TABLE_NAME = "SessionLivePolls";

    public final static String COL_ID = "_id";
    public final static String COL_SESSION_ID = "session_id";
    /**
     * Holds the event code from getEventCode, which keeps one event's rows apart from another's in
     * the same table.
     */
    public final static String COL_PID = "pid";
    public final static String COL_QUESTION = "question";
    /**
     * Stored as the lower-case PollType name, e.g. "multi"; the constructor upper-cases it again
     * for PollType.valueOf.
     */
    public final static String COL_TYPE = "type";
    /**
     * Options, results and answers are kept as JSON array text and parsed into lists by the
     * constructor.
     */
    public final static String COL_OPTIONS = "options";
    public final static String COL_RESULTS = "results";
    public final static String COL_NUM_USERS = "num_users";
    public final static String COL_ANSWERS = "answers";
    /**
     * Stays 0 until updateAnswers with isAnswerSent or setAnswersSent sets it to 1;
     * getUnSentPollAnswersBySessionId selects rows still at 0.
     */
    public final static String COL_ANSWERS_SENT = "answers_sent";
    public final static String COL_TIME_OPEN = "time_open";
    public final static String COL_TIME_CLOSE = "time_close";
    public final static String COL_TIMESTAMP = "timestamp";
    /**
     * Defaults to 1 on insert; getPollsBySessionId lists only rows with 1.
     */
    public final static String COL_ACTIVE = "active";
    /**
     * A group_id equal to a poll's own _id marks the first round; another poll with the same
     * group_id is the second round (see getRoundIndex).
     */
    public final static String COL_GROUP_ID = "group_id";
    public final static String COL_CHART_TYPE = "chart_type";
    public final static String COL_PVALUE = "pvalue";

    /**
     * Name of a computed column, not stored in the table; getProjection fills it with the open or
     * closed section title.
     */
    public final static String VIRTUAL_COLUMN_OPEN_CLOSED_HEADER = "header";

    /**
     * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, and addOrUpdatePoll inserts the id
     * it is given, so ids come from the caller and are not generated locally.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY, "
            + COL_SESSION_ID + " TEXT, "
            + COL_PID + " TEXT, "
            + COL_QUESTION + " TEXT, "
            + COL_TYPE + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_OPTIONS + " TEXT, "
            + COL_RESULTS + " TEXT, "
            + COL_NUM_USERS + " INTEGER, "
            + COL_ANSWERS + " TEXT, "
            + COL_ANSWERS_SENT + " INTEGER DEFAULT(0), "
            + COL_TIME_OPEN + " TIMESTAMP, "
            + COL_TIME_CLOSE + " TIMESTAMP, "
            + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_GROUP_ID + " INTEGER, "
            + COL_CHART_TYPE + " TEXT, "
            + COL_PVALUE + " TEXT "
            + ");";

    private final int mId;
    private final String mQuestion;
    private final PollType mPollType;
    private final List<String> mOptions;
    private final List<Integer> mResults;
    private final int mNumUsers;
    private final List<Integer> mAnswers;
    private final boolean mIsAnswerSent;
    private final Date mTimeOpen;
    private final Date mTimeClosed;
    /**
     * Null when the poll belongs to no group, which is why the type is boxed.
     */
    private final Integer mGroupId;
    private final String mPValue;

    /**
     * Reads columns by position, so the cursor must use the order of getProjection: 0 id, 1
     * question, 2 type, 3 options, 4 results, 5 num_users, 6 answers, 7 answers_sent, 8
     * time_close, 9 group_id, 12 pvalue, 13 time_open. Adding or moving a projection column means
     * updating these indices. The type column must be non-null and match a PollType name once
     * upper-cased.
     */
    public SessionLivePolls(Cursor c) {
        mId = c.getInt(0);
        mQuestion = c.getString(1);
        mPollType = PollType.valueOf(c.getString(2).toUpperCase());
        mOptions = Util.jsonArrayToStringList(c.getString(3));
        mResults = Util.jsonArrayToIntegerList(c.getString(4));
        mNumUsers = c.getInt(5);
        mAnswers = Util.jsonArrayToIntegerList(c.getString(6));
        // Any value other than 1, including the default 0, reads as not sent.
        mIsAnswerSent = c.getInt(7) == 1 ? true : false;
        mTimeClosed = DateUtil.datetime_from_utc(c.getString(8));
        // isNull is checked first so a missing group stays null instead of being read as an int.
        mGroupId = c.isNull(9) ? null : c.getInt(9);
        // chart_type [10] and the header [11] are not loaded
        mPValue = c.getString(12);
        mTimeOpen = DateUtil.datetime_from_utc(c.getString(13));
    }

    public enum PollType {SINGLE, MULTI}

    public enum PollChartType {HORZ, VERT}

    /**
     * Builds the column list shared by all three loaders. When getHeader is true, the header
     * column is a SQL CASE that yields the closed section title if time_close is at or before
     * SQLite's current UTC time and the open title otherwise; a NULL time_close fails the
     * comparison and so yields the open title. When false, the header is an empty string, which
     * keeps the column count and positions the same for the constructor.
     */
    public static String[] getProjection(Context context, boolean getHeader){
        // The titles are resolved from resources here because the SQL text embeds them as
        // literals.
        String openHeaderSection = context.getString(R.string.session_live_poll_section_open);
        String closedHeaderSection = context.getString(R.string.session_live_poll_section_closed);

        return new String[]{
                SessionLivePolls.COL_ID, SessionLivePolls.COL_QUESTION, SessionLivePolls.COL_TYPE, SessionLivePolls.COL_OPTIONS, SessionLivePolls.COL_RESULTS,
                SessionLivePolls.COL_NUM_USERS, SessionLivePolls.COL_ANSWERS, SessionLivePolls.COL_ANSWERS_SENT, SessionLivePolls.COL_TIME_CLOSE,
                SessionLivePolls.COL_GROUP_ID, SessionLivePolls.COL_CHART_TYPE, (getHeader ? "CASE WHEN " + SessionLivePolls.COL_TIME_CLOSE + " <= "
                + "datetime('now') THEN '" + closedHeaderSection + "'" + " ELSE '" + openHeaderSection + "' END"
                : "''") + " AS " + VIRTUAL_COLUMN_OPEN_CLOSED_HEADER, SessionLivePolls.COL_PVALUE,
                SessionLivePolls.COL_TIME_OPEN
        };
    }

    /**
     * Sorting by time_close descending puts polls that close later, including all still open,
     * ahead of those already closed, matching the header values; polls with equal close times fall
     * back to ascending id.
     */
    public static SqlCursorLoader getPollsBySessionId(Context context, String sessionId) {
        // Only active polls whose time_open has passed or is not set
        String[] projection = getProjection(context, true); //header is needed to delimit open/close questions

        // Argument order must match the placeholders: the event code for pid, then the session id.
        String[] values = {getEventCode(), sessionId};
        return new SqlCursorLoader(context, getDb(), TABLE_NAME, projection,
                SessionLivePolls.COL_PID + " = ? AND "
                        + SessionLivePolls.COL_SESSION_ID + "=? AND "
                        + SessionLivePolls.COL_ACTIVE + "=1 AND "
                        + "("
                        + SessionLivePolls.COL_TIME_OPEN + " <= datetime('now') OR "
                        + SessionLivePolls.COL_TIME_OPEN + " IS NULL"
                        + ")",
                values, SessionLivePolls.COL_TIME_CLOSE + " DESC, " + SessionLivePolls.COL_ID + " ASC");
    }

    /**
     * Looks up a poll by _id alone, with no event-code or session filter and an empty header
     * column.
     */
    public static SqlCursorLoader getPollById(Context context, Integer id) {
        String[] projection = getProjection(context, false);
        String[] values = {id.toString()};
        return new SqlCursorLoader(context, getDb(), TABLE_NAME, projection,
                SessionLivePolls.COL_ID + " = ?",
                values, null);
    }

    /**
     * Returns the other members of a group: rows with the given group_id whose _id differs from
     * it. The first round's id equals the group id, so it is excluded; e.g. group 7 with polls 7
     * and 9 yields poll 9.
     */
    public static SqlCursorLoader getPollByGroupId(Context context, Integer groupId) {
        String[] projection = getProjection(context, false);
        // The same value fills both placeholders, once for group_id and once for the excluded _id.
        String[] values = {groupId.toString(), groupId.toString()};
        return new SqlCursorLoader(context, getDb(), TABLE_NAME, projection,
                SessionLivePolls.COL_GROUP_ID + " = ? AND " + SessionLivePolls.COL_ID + " != ?",
                values, null);
    }

    // Returns answers that have been saved but not yet sent
    public static Cursor getUnSentPollAnswersBySessionId(String sessionId) {

        // Only rows with saved, non-null answers still flagged unsent are returned, with just id
        // and answers. A column-less MatrixCursor is passed to withSafeDb as the default result.
        return UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "getUnSentPollAnswersBySessionId", new MatrixCursor(new String[]{}), db -> db.query(TABLE_NAME,
                new String[]{SessionLivePolls.COL_ID, SessionLivePolls.COL_ANSWERS},
                SessionLivePolls.COL_PID + " = ? AND "
                        + SessionLivePolls.COL_SESSION_ID + " = ? AND "
                        + SessionLivePolls.COL_ANSWERS_SENT + "=0 AND "
                        + SessionLivePolls.COL_ANSWERS + " IS NOT NULL",
                new String[]{getEventCode(), sessionId},
                null, null, null));
    }

    /**
     * Upserts a poll keyed by id. Nullable arguments mean leave unchanged: each is written only
     * when non-null, and numUsers only when it is 0 or more, so an update with -1 keeps the stored
     * count. id must be non-null because it is unboxed for the query.
     */
    public static void addOrUpdatePoll(String sessionId, Integer id,
                                       String question,
                                       PollType pollType,
                                       String options,
                                       String timestamp,
                                       String results,
                                       int numUsers,
                                       String timeOpen,
                                       String timeClose,
                                       Boolean active,
                                       Integer groupId,
                                       PollChartType chartType,
                                       String pvalue) {

        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "addOrUpdatePoll",db -> {
            final ContentValues cv = new ContentValues();
            if (question != null)
                cv.put(COL_QUESTION, question);
            if (pollType != null)
                cv.put(COL_TYPE, pollType.name().toLowerCase());
            if (options != null)
                cv.put(COL_OPTIONS, options);
            if (results != null)
                cv.put(COL_RESULTS, results);
            // -1 serves as the not-given marker because numUsers is a primitive int.
            if (numUsers > -1)
                cv.put(COL_NUM_USERS, numUsers);
            if (active != null)
                cv.put(COL_ACTIVE, active);
            if (groupId != null)
                cv.put(COL_GROUP_ID, groupId);
            if (pvalue != null)
                cv.put(COL_PVALUE, pvalue);
            if (chartType != null)
                cv.put(COL_CHART_TYPE, chartType.name().toLowerCase());
            // The ISO 8601 text is parsed and rewritten as a UTC string; time_open and time_close
            // go through the same conversion before the datetime('now') comparisons in
            // getProjection and getPollsBySessionId.
            if (timestamp != null)
                cv.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601(timestamp)));
            // Both a Java null and the literal text "null" mean no open time, so the column keeps
            // its old value or stays NULL, which getPollsBySessionId treats as already open.
            if (timeOpen != null && !timeOpen.equals("null"))
                cv.put(COL_TIME_OPEN, DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601(timeOpen)));
            if (timeClose != null && !timeClose.equals("null"))
                cv.put(COL_TIME_CLOSE, DateUtil.getDatetimeAsUtcIsoString(DateUtil.datetimeFromIso8601(timeClose)));

            String selection = COL_ID + "=?";

            String[] selectionValues = {Integer.toString(id)};

            // Existence is checked by _id alone, the primary key.
            Cursor c = db.query(TABLE_NAME, new String[]{SessionLivePolls.COL_ID},
                    selection, selectionValues, null, null, null);

            // The cursor from this query is closed before either branch runs.
            boolean exists = c.getCount() > 0;
            c.close();
            if (exists) {
                // The update is further limited to the current event code and session.
                String whereClause = SessionLivePolls.COL_PID + " = ? AND " + SessionLivePolls.COL_SESSION_ID + " = ? AND " + SessionLivePolls.COL_ID + "=?";

                String[] values = {getEventCode(), sessionId, Integer.toString(id)};
                db.update(TABLE_NAME, cv, whereClause, values);

            } else {
                // A new row also gets its id, session and event code; columns still absent take
                // their schema defaults, such as active 1, answers_sent 0 and timestamp now.
                cv.put(SessionLivePolls.COL_ID, id);
                cv.put(SessionLivePolls.COL_SESSION_ID, sessionId);
                cv.put(SessionLivePolls.COL_PID, getEventCode());
                db.insert(TABLE_NAME, null, cv);
            }
            // The lambda must return a value; null is returned because the result is not used.
            return null;
        });
    }

    /**
     * Stores the user's chosen answers as JSON text. This method only raises the sent flag:
     * passing false leaves answers_sent as it was and does not reset it to 0.
     */
    public static void updateAnswers(String sessionId, int id, JSONArray answers, boolean isAnswerSent) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "updateAnswers",db -> {
            String whereClause = SessionLivePolls.COL_PID + " = ? AND "
                    + SessionLivePolls.COL_SESSION_ID + " = ? AND "
                    + SessionLivePolls.COL_ID + "=?";
            final ContentValues cv = new ContentValues();
            cv.put(COL_ANSWERS, answers.toString());
            if (isAnswerSent)
                cv.put(SessionLivePolls.COL_ANSWERS_SENT, 1);
            String[] values = {getEventCode(), sessionId, Integer.toString(id)};
            db.update(TABLE_NAME, cv, whereClause, values);
            return null;
        });
    }

    public static void setAnswersSent(List<Integer> ids) {
        UserDatabaseSyncAccess.withSafeDb(TABLE_NAME, "setAnswersSent",db -> {
            final ContentValues cv = new ContentValues();
            cv.put(SessionLivePolls.COL_ANSWERS_SENT, 1);
            // The ids are written into the SQL text as a comma-joined IN list, e.g. [3, 5] becomes
            // "_id IN (3,5)"; only the event code is bound.
            String whereClause = COL_ID + " IN (" + TextUtils.join(",", ids) + ") AND " + SessionLivePolls.COL_PID + " = ?";

            String[] values = {getEventCode()};
            db.update(TABLE_NAME, cv, whereClause, values);
            return null;
        });
    }

    public int getId() {
        return mId;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public List<String> getOptions() {
        return mOptions;
    }

    public List<Integer> getResults() {
        return mResults;
    }

    public int getNumUsers() {
        return mNumUsers;
    }

    public List<Integer> getAnswers() {
        return mAnswers;
    }

    public boolean isAnswerSent() {
        return mIsAnswerSent;
    }

    public Date getTimeOpen() {
        return mTimeOpen;
    }

    public Date getTimeClosed() {
        return mTimeClosed;
    }

    /**
     * Returns the group's polls in round order, first round first, whichever round this object is;
     * a poll without a group yields a one-element list. Each call to getOtherRound runs a database
     * query.
     */
    public List<SessionLivePolls> getAllRounds() {
        Integer roundIndex = getRoundIndex();
        if (roundIndex == null) {
            return Collections.singletonList(this);
        }
        List<SessionLivePolls> pollRounds = new ArrayList<>(2);
        // roundIndex is boxed; comparing it with the int literal unboxes it, and null was already
        // handled above.
        if (roundIndex == 1) {
            pollRounds.add(this);
            pollRounds.add(getOtherRound());
        } else {
            pollRounds.add(getOtherRound());
            pollRounds.add(this);
        }
        return pollRounds;
    }

    /**
     * Loads the partner round from the database. The first round finds it by group id, excluding
     * itself; the second round loads the poll whose id equals its group id, which is the first
     * round.
     */
    public SessionLivePolls getOtherRound() {
        Context context = Controller.getContext();
        Cursor c;

        Integer roundIndex = getRoundIndex();
        if (roundIndex == null) {
            // There is no group at all!
            return null;
        }

        if (roundIndex == 1) {
            // We are the first, so get the second
            SqlCursorLoader cursorLoader = SessionLivePolls.getPollByGroupId(context, mGroupId);
            // loadInBackground is called directly, so the query runs on the calling thread.
            c = cursorLoader.loadInBackground();
        } else {
            // We are the second, so get the first
            SqlCursorLoader cursorLoader = SessionLivePolls.getPollById(context, mGroupId);
            c = cursorLoader.loadInBackground();
        }
        // Only the first row is read; the constructor can read it because both loaders use
        // getProjection.
        c.moveToFirst();
        SessionLivePolls round = new SessionLivePolls(c);
        // The row's values are now held by the new object, so the cursor can be closed straight
        // away.
        c.close();

        return round;
    }

    /**
     * This will return 1 if this is the first round
     * or null if there is none, or 2 if it's the second round.
     */
    public Integer getRoundIndex() {
        // Example: id 7 with group 7 gives 1, id 9 with group 7 gives 2, and no group gives null.
        if (mGroupId == null) {
            return null;
        } else if (mGroupId == mId) {
            return 1;
        } else {
            return 2;
        }
    }

    public boolean isMulti() {
        return mPollType == SessionLivePolls.PollType.MULTI;
    }

    public boolean isClosed() {
        // Compares against the current time from DateUtil; time_close must be set, since calling
        // before on a null date throws.
        return mTimeClosed.before(DateUtil.currentDateTime());
    }

    public String getPValue() {
        return mPValue;
    }

    private static String getEventCode() {
        // pid
        String pid = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // Null or empty event codes become "", so the result is never null when bound as a
        // selection argument or stored in pid.
        if (TextUtils.isEmpty(pid))
            pid = "";
        return pid;
    }
}
