package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.pritelor.core.encryption.SecureStorage;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.controllers.MeetingAttendeeController;
import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.TagSync;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

import java.security.SecureRandom;

/**
 * The user database: what the user does in the app (favourites, notes, feedback, messages, game
 * actions, ...), encrypted with a key made on the first start and kept in SecureStorage.
 */
public final class UserData {

    private static final String TAG = "UserData";
    private static final String DB_NAME = "user_data.db";
    private static final int DB_VERSION = 1;
    private static final String KEY_GROUP = "user_data";
    private static final String PREF_DB_KEY = "user_db_key";

    private static UserData sInstance;

    /** The CREATE TABLE statements of the user database. */
    private static final String[] TABLES = {
            EventFavorites.CREATE_TABLE,
            IndexFavorites.CREATE_TABLE,
            VenueFavorites.CREATE_TABLE,
            AttendeeFavorites.CREATE_TABLE,
            NoteFavorites.CREATE_TABLE,
            FeedbackAnswers.CREATE_TABLE,
            FootFallTracking.CREATE_TABLE,
            GameUserAction.CREATE_TABLE,
            SessionLivePolls.CREATE_TABLE,
            SessionLiveStreamMessages.CREATE_TABLE,
            DirectMessages.CREATE_TABLE,
            Meeting.CREATE_TABLE,
            Meeting.CREATE_TABLE_EXTRAS,
            MeetingAttendeeController.CREATE_TABLE,
            TagSync.CREATE_TABLE,
            AttendeeSyncTime.CREATE_TABLE,
            AuxAttendeeData.CREATE_TABLE,
            com.pritelor.registration.feature.data.local.RegistrationTable.CREATE_TABLE,
    };

    private final Helper mHelper;

    private UserData(Context context) {
        mHelper = new Helper(context, getDbKey(context));
    }

    public static synchronized UserData getInstance() {
        if (sInstance == null) {
            sInstance = new UserData(Controller.getContext());
        }
        return sInstance;
    }

    public SQLiteDatabase getdb() {
        return mHelper.getWritableDatabase();
    }

    /** Deletes the user database (on logout); the next getInstance() starts an empty one. */
    public void deleteDB() {
        synchronized (UserData.class) {
            mHelper.close();
            Context context = Controller.getContext();
            if (!context.getDatabasePath(DB_NAME).delete()) {
                Log.w(TAG, "deleteDB: no database file to delete");
            }
            sInstance = null;
        }
    }

    /** Creates the table in the user database when it is not there yet. */
    public void createTable(UserSqlTable table) {
        SQLiteDatabase db = getdb();
        boolean exists;
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.getTableName()})) {
            exists = cursor.moveToFirst();
        }
        if (!exists) {
            db.execSQL(table.createTableSql());
        }
    }

    /** Tells the user database's observers (UserAccessDatabaseSource) that the user data changed. */
    public static void emitAnother() {
        BusProvider.post(new OnUserDataChanged());
    }

    /** Posted on the bus when the user data changed other than by a login or logout. */
    public static class OnUserDataChanged {
    }

    /** Makes the user database's key on the first start. */
    public static void generateDbEncKey() {
        getDbKey(Controller.getContext());
    }

    private static synchronized String getDbKey(Context context) {
        String productKey = Product.getInstance().getAttendeeDbKey();
        if (productKey != null && !productKey.isEmpty()) return productKey;

        SecureStorage storage = Product.getInstance().getAppComponent(SecureStorage.class);
        String key = storage.getPreference(KEY_GROUP).get(PREF_DB_KEY, (String) null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            storage.getPreference(KEY_GROUP).put(PREF_DB_KEY, key);
        }
        return key;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context, String password) {
            super(context, DB_NAME, password, null, DB_VERSION, 0, null, null, false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : TABLES) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
