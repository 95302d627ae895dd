/*
 * Keeps the user's favourited events in a local table scoped by event code (pid). The active
 * column holds a favourite degree in which 0 means not a favourite, rather than a plain on/off
 * flag. Reads list, check or count favourites, and two independent flags, synchronised and
 * synchronised_ext, each have a query for pending rows and a setter that marks ids as done. Server
 * state is merged by updateEventFromSyncMerge as already synchronised, while moveToNextStatus
 * hands user changes to FavoriteManager. Several methods join favourites against the event
 * catalogue in Database, for child-event links, feedback forms and time overlaps, and post
 * feedback changes on the bus.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.favorite.FavoriteManager;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.RankingFavorite;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EventFavorites extends UserDataBase {


    public static final String TAG = "EventFavorites";
    public static final String TABLE_NAME = "EventFavorites";
    public static final String COL_ID = "_id";
    public static final String COL_SERIAL = "serial";
    public static final String COL_TITLE = "title";
    public static final String COL_SUBTITLE = "subtitle";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_ACTIVE = "active";
    public static final String COL_SYNCHRONISED = "synchronised";
    public static final String COL_SYNCHRONISED_EXT = "synchronised_ext";
    public static final String COL_PID = "pid";
    /**
     * 3600000 milliseconds is one hour.
     */
    public static final long FUDGED_TIME_STOP_INCREMENT = 3600000L;

    /**
     * serial is UNIQUE across the whole table, not per pid, so there is at most one row per event
     * serial. active defaults to 1, so a plain insert counts as a favourite.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_SERIAL + " INTEGER UNIQUE, "
            + COL_PID + " TEXT, "
            + COL_TITLE + " TEXT, "
            + COL_SUBTITLE + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_ACTIVE + " INTEGER DEFAULT(1), "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0), "
            + COL_SYNCHRONISED_EXT + " INTEGER DEFAULT(0)"
            + " );";


    /**
     * Each active serial is mapped through Event.getOriginalSerial_from_serial. The array is sized
     * from the row count and filled by cursor position, so it keeps the query's order.
     */
    public static String[] getActiveEventsOriginalSerial() {

        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getActiveEventsOriginalSerial", new String[]{}, (db) -> {
            String[] eventSerials;

            final String sel = COL_PID + " = ? AND " + COL_ACTIVE + ">=1 ";
            final String[] selArgs = {getEventCode()};
            final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, sel, selArgs, null, null, null);

            eventSerials = new String[cursor.getCount()];
            int tempInt;
            while (cursor.moveToNext()) {
                tempInt = cursor.getInt(0);
                eventSerials[cursor.getPosition()] = Event.getOriginalSerial_from_serial(tempInt);
            }
            cursor.close();
            return eventSerials;
        });


    }

    public static Cursor getAllCursor() {
        // Runs on getDb directly, not through withSafeDb, and returns rows of every active value;
        // the caller must close the cursor.
        return getDb().query(TABLE_NAME, new String[]{COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE, COL_SYNCHRONISED}, COL_PID + " = ?", new String[]{getEventCode()}, null, null, null);

    }

    /**
     * Get serials of favourited events, optionally only the active ones.
     *
     * @return String Identifiers
     */
    public static ArrayList<String> getEventsSerial(boolean active) {


        String selection;
        // active=true keeps rows with active >= 1; false returns every row of the current event,
        // including those with active 0.
        if (active)
            selection = COL_PID + " = ? AND " + COL_ACTIVE + ">=1 ";
        else
            selection = COL_PID + " = ?";

        final Cursor cursor = getDb().query(TABLE_NAME, new String[]{COL_SERIAL}, selection, new String[]{getEventCode()}, null, null, null);

        final ArrayList<String> eventSerials = new ArrayList<>();
        while (cursor.moveToNext()) {
            eventSerials.add(cursor.getString(0));
        }
        cursor.close();


        return eventSerials;
    }

    /**
     * Gets the event serials for active favourites as a csv
     */
    public static String getActiveEventsSerialCSV() {
        // Builds the CSV through LegacyFavoritesUtil using this table's column names;
        // checkTimeConflict wraps the result in parentheses for an IN clause.
        return LegacyFavoritesUtil.getActiveSerialCSV(TABLE_NAME, COL_SERIAL, COL_PID, COL_ACTIVE);
    }

    /**
     * Is this session a favorite
     *
     * @param serialNumber event serial
     * @return boolean
     */
    public static boolean isFavorite(long serialNumber) {

        // True only when a row has active >= 1; a row kept with active 0 counts as not a
        // favourite.
        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "isFavorite", false, (db) -> {
            boolean result = false;

            final String sel = COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " >= 1";
            final String[] selArgs = {Long.toString(serialNumber), getEventCode()};
            final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, sel, selArgs, null, null, null);

            if (cursor.moveToFirst())
                result = true;

            cursor.close();

            return result;
        });

    }


    public static int getFavoriteStatus(long serialNumber) {
        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getFavoriteStatus", 0, (db) -> {
            // Returns the stored degree. It is 0 when no row exists, because rows with active 0
            // are excluded. Any other nonzero value, even a negative one, is returned as stored.
            final String sel = COL_SERIAL + " = ? AND " + COL_PID + " = ? AND " + COL_ACTIVE + " <> 0";
            final String[] selArgs = {Long.toString(serialNumber), getEventCode()};

            final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_ACTIVE}, sel, selArgs, null, null, null);

            int result = 0;
            if (cursor.moveToFirst())
                result = cursor.getInt(0);

            cursor.close();
            return result;
        });
    }

    /**
     * Get all active events.
     *
     * @return the active favorite events, empty if none
     */
    public static Event[] getActiveEvents() {

        // Runs on getDb directly. result stays null only if the cursor is null, and the return
        // line turns that into an empty array.
        Event[] result = null;

        final String sel = COL_PID + " = ? AND " + COL_ACTIVE + ">=1";
        final String[] selArgs = {getEventCode()};
        final Cursor cursor = getDb().query(TABLE_NAME, new String[]{COL_SERIAL}, sel, selArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = new Event[cursor.getCount()];
                int i = 0;
                long serial;
                while (cursor.moveToNext()) {
                    serial = cursor.getLong(0);
                    result[i] = new Event(serial);
                    i++;
                }
            } else
                result = new Event[]{};

            cursor.close();
        }


        return result == null ? new Event[]{} : result;
    }

    public static List<Event> getActiveEventsList() {

        // Does the same as getActiveEvents but through withSafeDb, with an empty list as the
        // default.
        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getActiveEventsList", new ArrayList<>(), (db) -> {
            final List<Event> result = new ArrayList<>();

            final String sel = COL_PID + " = ? AND " + COL_ACTIVE + ">=1";
            final String[] selArgs = {getEventCode()};

            final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_SERIAL}, sel, selArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        result.add(new Event(cursor.getLong(0)));
                    }
                }

                cursor.close();

            }

            return result;
        });
    }

    public static List<Long> getActiveEventSerials(){

        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getActiveEventSerials", new ArrayList<>(), (db)->{
            // Accepts any nonzero active value, a looser test than the >= 1 used by isFavorite and
            // getActiveEvents.
            final String sel = COL_PID + " = ? AND " + COL_ACTIVE + " <> 0";
            final String[] selArgs = {getEventCode()};

            final Cursor cursor = db.query(TABLE_NAME, new String[]{COL_SERIAL},
                    sel, selArgs, null, null, null);

            final List<Long> serials = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                serials.add(cursor.getLong(0));
            }

            cursor.close();

            return serials;
        });
    }

    /**
     * Updates the EventFavorites from sync-data
     *
     * @param serial    The event serial
     * @param active    The active status value
     * @param timestamp The string timestamp value
     * @return True on success.
     */
    public static boolean updateEventFromSyncMerge(long serial, String active, String timestamp) {

        // Parses the ISO 8601 text into a Date and delegates.
        return updateEventFromSyncMerge(serial, active, DateUtil.datetimeFromIso8601(timestamp));
    }


    /**
     * Updates the EventFavorites from sync-data
     *
     * @param serial    The event serial
     * @param active    The active status value
     * @param timestamp The timestamp value
     * @return True on success.
     */
    public static boolean updateEventFromSyncMerge(long serial, String active, Date timestamp) {

        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "updateEventFromSyncMerge", false, (db) -> {
            long result;

            final ContentValues values = new ContentValues();
            values.put(COL_PID, getEventCode());
            values.put(COL_TIMESTAMP, DateUtil.getDatetimeAsUtcIsoString(timestamp));
            values.put(COL_ACTIVE, active);
            values.put(COL_SYNCHRONISED, 1);
            // The update matches on serial alone, as the column is unique table-wide. A matching
            // row is therefore rewritten with the current pid, whichever event it was stored
            // under.
            final int affectedRows = db.update(TABLE_NAME, values, COL_SERIAL + "=?", new String[]{String.valueOf(serial)});
            if (affectedRows > 0)
                return true;

            // serial is needed only for the insert path, since the update already matched on it.
            values.put(COL_SERIAL, serial);

            result = db.insert(TABLE_NAME, null, values);

            // insert returns the new row id, or -1 on failure; anything <= 0 is treated as
            // failure.
            if (result <= 0) {
                return false;
            }

            return true;
        });
    }

    public static int moveToNextStatus(Event event, int currentFavoriteStatus) {

        // advance to the next favorite degree, wrapping back to 0 after the highest one
        int newStatusId = (currentFavoriteStatus + 1) % RankingFavorite.getMaxFavoriteDegree();

        // Example: if the maximum degree is 3, status 2 gives (2+1)%3 = 0, which removes the
        // favourite, and 0 gives 1. The change is stamped with the current time and passed with
        // delta 0 and no message; the new status is returned without reading it back.
        final SyncFavorite syncFavorite = new SyncFavorite(new Date(), event, newStatusId);
        final FavoriteManager favoriteManager = new FavoriteManager();
        final int delta = 0;
        final String switchMessage = null;
        favoriteManager.updateEventFavorites(syncFavorite, delta, switchMessage);

        return newStatusId;
    }

    public static void removeAllEvents() {
        // A null keep list deletes every favourite of the current event.
        removeAllEventsBut(null);
    }

    public static void removeAllEventsBut(List<String> keepSerials) {

        removeAllEventsFromDb(keepSerials);
    }

    private static void removeAllEventsFromDb(List<String> keepSerials) {

        UserDatabaseSyncAccess.withSafeDb("EventFavorites", "removeAllEventsFromDb", (db) -> {
            String clause = COL_PID + " = ?";

            String[] args = new String[]{getEventCode()};

            if (keepSerials != null) {
                final int size = keepSerials.size();
                if (size > 0) {
                    // One placeholder per kept serial. The serials are appended after the event
                    // code, so argument order matches the clause. An empty list behaves like null.
                    clause += " AND " + COL_SERIAL + " NOT IN (" + SqliteDB.makePlaceholders(size) + ")";
                    args = ArrayUtil.combineStringArrays(args, keepSerials.toArray(new String[]{}));
                }
            }

            db.delete(TABLE_NAME, clause, args);

            return null;
        });
    }


    public static SqlCursorLoader getEventsOrderForTypeByDateCursorLoader(Context context, String[] types) {

        // Uses the nonzero-active serials. Unless CONFIG allows child events, any serial listed as
        // a child in event_event_links is dropped before the Event loader filters by type and
        // orders by date.
        final List<Long> activeEventSerials = getActiveEventSerials();
        if (!CONFIG.favoritesShowChildEvents()) {
            removeChildEvents(activeEventSerials);
        }
        return Event.getEventsFromSerialsAndTypeOrderByDateCursorLoader(context, activeEventSerials, types);
    }

    /**
     * Edits the caller's list in place and returns quietly on null, empty input or no database.
     */
    private static void removeChildEvents(List<Long> eventSerials) {

        if (eventSerials == null || eventSerials.isEmpty())
            return;

        final SqliteDB db;

        db = Database.getDB();

        if (db == null)
            return;

        try {

            try (Cursor cursor = db.select("event_event_links", new String[]{"event_child"},
                    "event_child IN (" + TextUtils.join(",", eventSerials) + ")", null, null, null, null)) {

                while (cursor.moveToNext()) {
                    // getLong returns a primitive long that cannot narrow to an int index, so it
                    // is boxed to Long and remove(Object) drops that serial by value.
                    eventSerials.remove(cursor.getLong(0));
                }
            }

        } catch (Exception ex) {
            // Any failure is logged, and the list keeps whatever was removed so far.
            Log.w(TAG, "removeChildEvents", ex);
        }


    }

    public static SqlCursorLoader getEventsOrderByDateCursorLoader(Context context, String joinOnSerials,String andOn) {

        return Event.getEventsFromSerialsOrderByDateCursorLoader(context, joinOnSerials,andOn);
    }

    /* see CONFIG.addFavoriteToFeedback()
     * Function added to mark a feedback answer as being auto added when a favorite event has an associated
     * feedback form.  An existing "[\"1\"]" answer is left as it is and not over-written
     *
     * */
    public static void updateFavoriteInFeedback(long eventSerial, boolean favorited) {

        // Does nothing unless the config flag is set and hasFeedback finds a feedback form for the
        // event.
        if (CONFIG.addFavoriteToFeedback()) {

            final String stringEventSerial = Long.toString(eventSerial);
            // determine if the event has feedback data
            if (hasFeedback(eventSerial)) {

                // determine if it has a feedback answer
                final String answerString = FeedbackAnswer.getRequiredFeedbackAnswer(stringEventSerial, "e");
                // Any answer other than the exact text ["1"], including none, is replaced: a
                // favourited event gets a pending answer, and an unfavourited one has its answer
                // cleared.
                if ((answerString == null) || (!answerString.equals("[\"1\"]"))) {
                    final FeedbackAnswer feedbackAnswer = new FeedbackAnswer(stringEventSerial, "e", -1, -1L);
                    if (favorited)
                        feedbackAnswer.setAnswerPending();
                    else
                        feedbackAnswer.setAnswer(null);
                    feedbackAnswer.saveToDb();
                    // The change is announced twice, as a soft-refresh feedback change and as a
                    // required-feedback change, so listeners of either event update.
                    final FeedbackAnswers.OnFeedbackChanged feedbackChanged = new FeedbackAnswers.OnFeedbackChanged();
                    feedbackChanged.softRefresh = true;
                    BusProvider.post(feedbackChanged);
                    BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                }
            }
        }
        // Runs whether or not feedback was touched.
        UserData.emitAnother();
    }

    public static boolean hasFeedback(long eventSerial) {

        final boolean result;
        final SqliteDB db = Database.getDB();

        if (db == null)
            return false;

        // Finds data extensions attached to the event under its details_display_type whose key
        // belongs to a details_display entry of style "feedback". Any resulting row means the
        // event has a feedback form.
        final SqlQuery sqlQuery = new SqlQuery("SELECT de.serial")
                .sqlAppend(" FROM data_extensions de")
                .sqlAppend(" JOIN event e ON e.serial=de.serial_ref")
                .sqlAppend(" AND e.details_display_type=de.table_name")
                .sqlAppend(" AND e.serial=?");
        // Arguments are appended in placeholder order: the event serial first, then the style.
        sqlQuery.sqlArgsAppend(String.valueOf(eventSerial));
        sqlQuery.sqlAppend(" JOIN details_display dd ON dd.type=de.table_name ")
                .sqlAppend(" AND dd.style=? ")
                .sqlAppend(" AND dd.data_extension_key=de.key");
        sqlQuery.sqlArgsAppend("feedback");

        final Cursor cursor = db.query(sqlQuery);

        result = cursor != null && cursor.getCount() > 0;

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Finds active favorites whose time range overlaps the given event.
     */
    public static long[] checkTimeConflict(Event contextEvent, boolean onlyRegisterableEvents) {

        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "checkTimeConflict", new long[]{}, (db) -> {

            final String activeFavoriteSerials = "(" + getActiveEventsSerialCSV() + ")";

            // ?1 is a numbered parameter, so its three uses all bind to the single context serial
            // supplied at query time.
            final String contextSerialSql = "?1";

            // SQL query to find conflicting events
            String sql = "SELECT e.serial, "
                    + "(SELECT time_start FROM event WHERE serial = " + contextSerialSql + ") AS target_time_start,"
                    + " (SELECT time_stop FROM event WHERE serial = " + contextSerialSql + ") AS target_time_stop"
                    + " FROM event AS e"
                    + " WHERE e.serial IS NOT " + contextSerialSql
                    + " \n"
                    + " AND e.serial IN " + activeFavoriteSerials;

            if (onlyRegisterableEvents) {
                sql += " AND e.registration_requirement > 0";
            }
            // Two ranges overlap when either one starts inside the other. Example: a target from
            // 10:00 to 11:00 and a favourite from 10:30 to 12:00 conflict through the second
            // branch (10:00 <= 10:30 and 11:00 > 10:30). A favourite from 9:00 to 10:00 does not,
            // because neither 10:00 > 10:00 nor 10:00 <= 9:00 holds, so touching ends are allowed.
            sql += " AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start)"
                    + " OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";


            long[] serials = null;

            Cursor cursor = null;

            try {
                cursor = db.query(sql, new String[]{String.valueOf(contextEvent.serial())});

                // Sized from the row count and filled in cursor order; the finally block closes
                // the cursor even if filling throws.
                serials = new long[cursor.getCount()];

                int i = 0;
                while (cursor.moveToNext()) {
                    serials[i] = cursor.getLong(0);
                    i++;
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }


            return serials;
        });

    }

    /**
     * Returns the favorites that have not been synchronised yet
     *
     * @return The cursor.
     */
    public static Cursor getUnSynchronised() {

        // Selects rows still pending for the main sync. The default is an empty MatrixCursor with
        // no columns; the caller closes whichever cursor it receives.
        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getUnSynchronised", new MatrixCursor(new String[]{}), (db) -> {
            final String[] cols = {COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE};
            final String sel = COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0";
            final String[] selArgs = {getEventCode()};
            return db.query(TABLE_NAME, cols, sel, selArgs, null, null, null);
        });


    }

    public static void setSynchronised(Collection<Integer> _ids) {

        UserDatabaseSyncAccess.withSafeDb("EventFavorites", "setSynchronised", (db) -> {
            // === Update synchronised ===
            final ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED, 1);
            // Marks the given ids as uploaded, but only within the current event.
            db.update(TABLE_NAME, values, COL_ID + " IN (" + TextUtils.join(",", _ids) + ") AND " + COL_PID + " = ?", new String[]{getEventCode()});
            return null;
        });
    }

    public static Cursor getUnSynchronisedExt() {

        // Does the same for synchronised_ext, which is tracked separately, so a row can be done
        // for one sync and still pending for the other.
        return UserDatabaseSyncAccess.withSafeDb("EventFavorites", "getUnSynchronisedExt", new MatrixCursor(new String[]{}), (db) -> {
            final String[] cols = {COL_ID, COL_SERIAL, COL_TIMESTAMP, COL_ACTIVE};
            final String sel = COL_PID + " = ? AND " + COL_SYNCHRONISED_EXT + "=0";
            final String[] selArgs = {getEventCode()};
            return db.query(TABLE_NAME, cols, sel, selArgs, null, null, null);
        });

    }

    public static void setSynchronisedExt(Collection<Integer> _ids) {
        // A null collection returns without opening the database.
        if (_ids == null) {
            return;
        }

        UserDatabaseSyncAccess.withSafeDb("EventFavorites", "setSynchronisedExt", (db) -> {
            // === Update synchronised ===
            final ContentValues values = new ContentValues();
            values.put(COL_SYNCHRONISED_EXT, 1);
            db.update(TABLE_NAME, values, COL_ID + " IN (" + TextUtils.join(",", _ids) + ") AND " + COL_PID + " = ?", new String[]{getEventCode()});
            return null;
        });
    }

    private static String getEventCode() {
        String eventCode = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();

        // A null or empty code becomes "", so no selection argument is ever null.
        return TextUtils.isEmpty(eventCode) ? "" : eventCode;
    }
}
