/*
 * Keeps a queue of game actions for the current event. Every row is stored and queried under the
 * event code as its pid. New actions go in with synchronised set to 0 and their data map stored as
 * JSON text. getAllUnSynchronised() returns the pending rows as a cursor, and once they are sent
 * setSynchronised() flags them with 1; rows are marked but never deleted.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.util.Util;

import java.util.List;
import java.util.Map;

public class GameUserAction extends UserDataBase {

    public static final String TABLE_NAME = "GameUserAction";
    public static final String COL_ID = "_id";
    public static final String COL_PID = "pid";
    public static final String COL_ACTION_TYPE = "action_type";
    public static final String COL_DATA = "ref";
    public static final String COL_TIMESTAMP = "timestamp";
    public static final String COL_SYNCHRONISED = "synchronised";

    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_PID + " TEXT, "
            + COL_ACTION_TYPE + " TEXT, "
            + COL_DATA + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
            + COL_SYNCHRONISED + " INTEGER DEFAULT(0) );";

    private static final String TAG = "GameUserAction";


    /**
     * Get all un-synchronised cursor
     */
    public static Cursor getAllUnSynchronised() {
        // A MatrixCursor with no columns is the default result; the caller owns the returned
        // cursor and must close it.
        return UserDatabaseSyncAccess.withSafeDb(TAG, "getAllUnSynchronised", new MatrixCursor(new String[]{}), db ->
                db.query(
                        TABLE_NAME,
                        new String[]{COL_ID, COL_ACTION_TYPE, COL_DATA, COL_TIMESTAMP},
                        COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0", new String[]{getEventCode()},
                        null, null, null
                ));
    }

    /**
     * Add game user action to sync queue
     */
    public static void addGameUserAction(final String action, final Map<String, Object> ref) {
        UserDatabaseSyncAccess.withSafeDb(TAG, "addGameUserAction", db -> {
            ContentValues cv = new ContentValues();
            cv.put(COL_SYNCHRONISED, 0);
            cv.put(COL_ACTION_TYPE, action);
            // With a null map the data column stays NULL.
            if (ref != null) {
                cv.put(COL_DATA, Util.mapToJsonObject(ref).toString());
            }
            cv.put(COL_PID, getEventCode());
            db.insert(TABLE_NAME, null, cv);
            return null;
        });
    }

    /**
     * Set specified synchronisation IDS as completed
     */
    public static void setSynchronised(List<Integer> idsToMark) {

        UserDatabaseSyncAccess.withSafeDb(TAG, "setSynchronised", db -> {
            ContentValues cv = new ContentValues();
            cv.put(COL_SYNCHRONISED, 1);
            // The ids are joined straight into the IN list, for example [3, 7] gives "_id IN (3,7)
            // AND pid = ?". The pid condition stops rows that belong to another event code from
            // being marked.
            db.update(TABLE_NAME, cv,
                    COL_ID + " IN (" + TextUtils.join(",", idsToMark) + ") AND "
                            + COL_PID + " = ?", new String[]{getEventCode()});
            return null;
        });

    }

    /**
     * Get event code, or an empty string if none is set
     */
    private static String getEventCode() {
        String code = Product.getInstance().getAppComponent(AppInfoProvider.class).getAppInfo().getEventCode();
        // A non-null value matters because it is bound as a selection argument and stored as the
        // pid; actions added while no code is set all share the empty pid.
        return TextUtils.isEmpty(code) ? "" : code;
    }

}
