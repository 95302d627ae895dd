/*
 * Queues indoor position fixes in a local table and uploads them in batches. A fix is built with a
 * new random UUID and the current pid, and save() inserts it on the disk thread. sync() runs only
 * when the network is up and the configured delay has passed since the last attempt. It then reads
 * every row oldest first, posts them as one JSON array, and deletes exactly those rows if the
 * server answers with status "success". cleanAllButLast5() trims the table down to the five newest
 * rows by timestamp.
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;

import com.pritelor.config.CONFIG;
import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local queue of indoor position fixes, one row per fix, uploaded in batches by sync(); the rows
 * sent are deleted after a successful upload.
 */
public class FootFallTracking extends UserDataBase {

    public static final String TABLE_NAME = "FootFallTracking";

    public static final String COL_UUID = "uuid";
    public static final String COL_PID = "pid";

    public static final String COL_LAT = "lat";
    public static final String COL_LONG = "lng";
    public static final String COL_LEVEL = "level";

    public static final String COL_RSSI = "rssi";
    public static final String COL_BEACON_MAJOR = "beacon_major";
    public static final String COL_TIMESTAMP = "timestamp";

    /**
     * The UUID is the primary key because deleteUploaded() and cleanAllButLast5() both pick rows
     * by UUID; the timestamp column holds the UTC ISO string written by save().
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( "
            + COL_UUID + " TEXT PRIMARY KEY, "
            + COL_PID + " TEXT, "
            + COL_LAT + " DOUBLE, "
            + COL_LONG + " DOUBLE, "
            + COL_LEVEL + " INTEGER, "
            + COL_RSSI + " INTEGER, "
            + COL_BEACON_MAJOR + " TEXT, "
            + COL_TIMESTAMP + " TIMESTAMP "
            + " );";


    private static final String TAG = "FootFallTracking";

    /**
     * Static and zero at start, so the first shouldSync() call in a process passes the delay check
     * whenever the network is up; it is shared by all callers of sync().
     */
    private static long sLastAllDataSyncTime;

    private String mUUID;
    private double mLat;
    private double mLong;
    private int mLevel;
    private int mRssi;
    private String mBeaconMajor;
    private long mTimestamp;
    private String mPid;

    /**
     * The UUID is made here, not when the row is inserted, so calling save() twice on one object
     * inserts the same primary key twice.
     */
    public FootFallTracking(double lat, double _long,
                            int level, int rssi, String beaconMajor, long timestamp) {
        this.mUUID = UUID.randomUUID().toString();
        this.mLat = lat;
        this.mLong = _long;
        this.mLevel = level;
        this.mRssi = rssi;
        this.mBeaconMajor = beaconMajor;
        this.mTimestamp = timestamp;
        this.mPid = Model.getPid();
    }

    /**
     * Any read failure is only logged, so the fields not yet read keep their defaults; a row that
     * fails at the first column leaves mUUID null, which deleteUploaded() then skips.
     */
    public FootFallTracking(Cursor cursor) {
        try {
            mUUID = cursor.getString(cursor.getColumnIndexOrThrow(COL_UUID));
            mLat = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_LAT));
            mLong = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_LONG));
            mLevel = cursor.getInt(cursor.getColumnIndexOrThrow(COL_LEVEL));
            mRssi = cursor.getInt(cursor.getColumnIndexOrThrow(COL_RSSI));
            mBeaconMajor = cursor.getString(cursor.getColumnIndexOrThrow(COL_BEACON_MAJOR));
            Date date = DateUtil.datetime_from_utc(cursor.getString(cursor.getColumnIndexOrThrow(COL_TIMESTAMP)));
            // A timestamp string that cannot be parsed becomes -1 rather than failing the whole
            // row.
            mTimestamp = date == null ? -1 : date.getTime();
            mPid = cursor.getString(cursor.getColumnIndexOrThrow(COL_PID));
        } catch (Exception ex) {
            Log.d(TAG, "Error in FootFallTracking constructor");
        }
    }

    /**
     * Save to local disk
     */
    public void save() {
        // The insert runs later on the disk thread and reads this object's fields when it runs,
        // not when save() is called.
        ThreadManager.disk().run(() -> {

            UserDatabaseSyncAccess.withSafeDb(TAG, "save", database -> {
                ContentValues cv = new ContentValues();
                cv.put(COL_UUID, getUUID());
                cv.put(COL_LAT, getLat());
                cv.put(COL_LONG, getLong());
                cv.put(COL_LEVEL, getLevel());
                cv.put(COL_RSSI, getRssi());
                cv.put(COL_BEACON_MAJOR, getBeaconMajor());
                cv.put(COL_TIMESTAMP, DateUtil.DateBuilder.withDate(new Date(getTimestamp())).getUtcIsoString());
                cv.put(COL_PID, getPid());
                database.insert(TABLE_NAME, null, cv);
                return null;
            });

        });
    }

    public static boolean isEnabled() {
        return CONFIG.indoorFootfallTrackingEnabled();
    }


    public static String[] getProjection() {
        return new String[]{
                COL_UUID, COL_LAT, COL_LONG,
                COL_LEVEL, COL_RSSI, COL_BEACON_MAJOR,
                COL_TIMESTAMP, COL_PID};

    }

    /**
     * Rows come back oldest first; an empty list is passed to withSafeDb as the default result.
     */
    public static List<FootFallTracking> getAll() {

        return UserDatabaseSyncAccess.withSafeDb(TAG, "getAll", new ArrayList<FootFallTracking>(), db -> {
            Cursor cursor = db.query(
                    TABLE_NAME,
                    getProjection(),
                    null, null, null, null, COL_TIMESTAMP + " ASC");
            List<FootFallTracking> all = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                FootFallTracking item = new FootFallTracking(cursor);
                all.add(item);
            }
            cursor.close();

            return all;


        });
    }

    /**
     * Upload cycle: throttle check, then read every queued row, build one JSON array, post it, and
     * delete the rows read only after a reply with status "success".
     */
    public static void sync() {
        if (!shouldSync()) {
            return;
        }
        // This snapshot is what the listener later deletes, so rows saved while the request is in
        // flight stay queued for the next sync.
        List<FootFallTracking> allFootFallTrackingData = getAll();
        if (allFootFallTrackingData.isEmpty()) {
            return;
        }
        JSONArray payload = new JSONArray();


        for (FootFallTracking item : allFootFallTrackingData) {
            try {

                JSONObject jsonObj = new JSONObject();

                jsonObj.put(COL_BEACON_MAJOR, item.getBeaconMajor());
                // Sent as epoch milliseconds, not the stored ISO string, so a row whose timestamp
                // failed to parse goes out as -1.
                jsonObj.put("lastUpdated", item.getTimestamp());
                jsonObj.put("latitude", item.getLat());
                jsonObj.put("longitude", item.getLong());
                jsonObj.put(COL_PID, item.getPid());
                jsonObj.put("cid", Model.getCID(Controller.getContext()));
                jsonObj.put("level", item.getLevel());
                jsonObj.put("uuid", item.getUUID());
                // The RSSI value is sent under the "accuracy" key.
                jsonObj.put("accuracy", item.getRssi());
                jsonObj.put("name", Build.MODEL);
                payload.put(jsonObj);
            } catch (JSONException ignored) {
                Log.e(TAG, "Error while writing FootFallTracking JSON Array");
            }
        }
        String url = CONFIG.indoorFootfallTrackUrl();
        ApiRequest.with(Controller.getContext(), url)
                .withJSONArray(payload)
                .withJsonObjectListener(new ApiRequest.JsonObjectRequestListener() {
                    @Override
                    public void onJsonObjectReady(boolean success,
                                                  ApiRequest request, JSONObject response) {
                        // A failed request, a null body, or any status other than "success" (a
                        // missing status reads as "error") leaves every row queued.
                        if (success && response != null) {
                            String r = response.optString("status", "error");

                            if (r.equals("success")) {
                                deleteUploaded(allFootFallTrackingData);
                            }

                        }
                    }
                }).startRequest();
    }

    /**
     * The innermost select picks the UUIDs of the five newest rows and every other row is deleted;
     * with five rows or fewer nothing goes, and rows tied on timestamp at the cut-off are kept or
     * dropped in whatever order SQLite returns them.
     */
    public static void cleanAllButLast5() {
        UserDatabaseSyncAccess.withSafeDb(TAG, "cleanAllButLast5", (db) -> {
            String query = "DELETE FROM " + TABLE_NAME +
                    " WHERE " + COL_UUID + " NOT IN (" +
                    "  SELECT " + COL_UUID +
                    "  FROM (" +
                    "    SELECT " + COL_UUID +
                    "    FROM " + TABLE_NAME +
                    "    ORDER BY " + COL_TIMESTAMP + " DESC" +
                    "    LIMIT 5" +
                    "  )" +
                    ");";
            db.execSQL(query);
            return null;
        });
    }


    /**
     * Deletes by UUID one row at a time; a row whose UUID could not be read is skipped and stays
     * in the table.
     */
    private static void deleteUploaded(List<FootFallTracking> uploaded) {
        UserDatabaseSyncAccess.withSafeDb(TAG, "deleteUploaded", (db) -> {
            for (FootFallTracking item : uploaded) {
                if (item.getUUID() != null) {
                    db.delete(TABLE_NAME, COL_UUID + " = ?", new String[]{item.getUUID()});
                }
            }
            return null;
        });
    }

    /**
     * The sync time is stored before any upload starts, so a failed upload still waits a full
     * delay before the next try.
     */
    private static boolean shouldSync() {
        if (!NetworkUtil.isInternetConnected()) {
            return false;
        }
        long timeNow = System.currentTimeMillis();
        // Example: with a 60 second delay (60000 ms), a sync at t passes and one at t plus 30 s is
        // refused; the comparison is strict, so exactly 60000 ms is refused too.
        if (timeNow - sLastAllDataSyncTime > getSyncDelayInMilli()) {
            sLastAllDataSyncTime = timeNow;
            return true;
        } else {
            return false;
        }
    }


    /**
     * The config value is read as seconds and turned into milliseconds here.
     */
    private static long getSyncDelayInMilli() {
        return CONFIG.indoorFootfallTrackSyncDelay() * 1000L;
    }

    public String getUUID() {
        return mUUID;
    }

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getBeaconMajor() {
        return mBeaconMajor;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getPid() {
        return mPid;
    }

    @Override
    public String toString() {
        return "FootFallTracking{" +
                "mPid='" + mPid + '\'' +
                ", mTimestamp=" + mTimestamp +
                ", mBeaconMajor='" + mBeaconMajor + '\'' +
                ", mRssi=" + mRssi +
                ", mLevel=" + mLevel +
                ", mLong=" + mLong +
                ", mLat=" + mLat +
                ", mUUID='" + mUUID + '\'' +
                '}';
    }
}
