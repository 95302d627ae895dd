/*
 * Holds one keyed piece of extra data that belongs to a record named by a serial reference, and
 * writes it as one row of aux_attendee_data. The JSON constructor copies only non-empty values
 * whose keys equal a known column name. save turns the fields into ContentValues and inserts them
 * with replace-on-conflict, so saving the same serial reference and key again overwrites the
 * earlier row through the table's UNIQUE pair. A serial reference of "-1" is refused with a log
 * entry and nothing is written.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pritelor.core.util.UserDatabaseSyncAccess;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Auxiliary attendee data
 */
public class AuxAttendeeData {

    public static final String TABLE_NAME = "aux_attendee_data";

    private static final String TAG = "AuxAttendeeData";

    private static final String COL_ID = "serial";

    private static final String COL_TABLE_NAME = "table_name";

    public static final String COL_SERIAL_REF = "serial_ref";

    private static final String COL_KEY = "key";

    private static final String COL_TITLE = "title";

    private static final String COL_SUBTITLE = "subtitle";

    private static final String COL_PICTURE_URL = "picture_url";

    private static final String COL_LINK = "link";

    private static final String COL_VALUE = "value";

    private static final String COL_GROUPING = "grouping";

    private static final String COL_SORT_ORDER = "sort_order";

    /**
     * The UNIQUE (serial_ref, key) pair is what lets save act as an upsert; serial_ref and key are
     * NOT NULL with no default, so an insert with a null key is rejected rather than replaced.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " +
            TABLE_NAME + " ( " +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, " +
            COL_TABLE_NAME + " TEXT, " +
            COL_SERIAL_REF + " TEXT NOT NULL, " +
            COL_TITLE + " TEXT, " +
            COL_SUBTITLE + " TEXT, " +
            COL_KEY + " TEXT NOT NULL, " +
            COL_PICTURE_URL + " TEXT, " +
            COL_LINK + " TEXT, " +
            COL_VALUE + " TEXT, " +
            COL_GROUPING + " TEXT, " +
            COL_SORT_ORDER + " INTEGER, " +
            "UNIQUE (" + COL_SERIAL_REF + " , " + COL_KEY + ") );";

    private String mId;

    /**
     * There is no setter, so every row written by save carries table_name "a".
     */
    private String mTableName = "a";

    private String mSerialRef;

    private String mTitle;

    private String mSubtitle;

    private String mPictureUrl;

    private String mLink;

    private String mValue;

    private String mGrouping;

    /**
     * Stays 0 when the JSON has no usable sort_order, because the case below resets it to 0 on a
     * parse failure.
     */
    private int mSortOrder;

    private String mKey;

    public AuxAttendeeData(String serial) {
        this.mSerialRef = serial;
    }

    /**
     * The key comes only from this argument, never from the JSON; data must be non-null because
     * its keys() is called directly.
     */
    public AuxAttendeeData(String serial, String key, JSONObject data) {
        this(serial);
        this.mKey = key;
        parseJsonObject(data);
    }

    private void parseJsonObject(JSONObject data) {

        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives "" for a missing key and the string form of non-string values, so a
            // numeric sort_order such as 3 arrives as "3".
            String value = data.optString(key);

            // Empty values are skipped, so the field keeps its earlier value: null for strings, 0
            // for sort order.
            if (!TextUtils.isEmpty(value)) {
                setFieldByKey(key, value);
            }

        }
    }

    private void setFieldByKey(String key, String value) {
        // Keys are matched against the column-name constants; anything else, including "key" or
        // "serial_ref", has no case and is ignored.
        switch (key) {
            case COL_TITLE:
                mTitle = value;
                break;
            case COL_SUBTITLE:
                mSubtitle = value;
                break;
            case COL_PICTURE_URL:
                mPictureUrl = value;
                break;
            case COL_LINK:
                mLink = value;
                break;
            case COL_VALUE:
                mValue = value;
                break;
            case COL_GROUPING:
                mGrouping = value;
                break;
            case COL_SORT_ORDER:
                // For example "3" becomes 3, while "2.5" or "abc" throws NumberFormatException and
                // falls back to 0.
                try {
                    mSortOrder = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "invalid sort order", e);
                    mSortOrder = 0;
                }
                break;
        }
    }

    /**
     * Null fields are stored as SQL NULL.
     */
    private ContentValues createContentValues() {

        ContentValues cv = new ContentValues();

        // The id is sent only when set, so a new row gets its serial from AUTOINCREMENT. A set id
        // makes the replace aim at that row as well.
        if (!TextUtils.isEmpty(getId()))
            cv.put(COL_ID, getId());

        cv.put(COL_TABLE_NAME, getTableName());
        cv.put(COL_SERIAL_REF, getSerialRef());
        cv.put(COL_KEY, getKey());
        cv.put(COL_TITLE, getTitle());
        cv.put(COL_SUBTITLE, getSubtitle());
        cv.put(COL_PICTURE_URL, getPictureUrl());
        cv.put(COL_LINK, getLink());
        cv.put(COL_VALUE, getValue());
        cv.put(COL_GROUPING, getGrouping());
        cv.put(COL_SORT_ORDER, getSortOrder());

        return cv;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getSerialRef() {
        return mSerialRef;
    }

    public void setSerialRef(String mSerialRef) {
        this.mSerialRef = mSerialRef;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String mSubtitle) {
        this.mSubtitle = mSubtitle;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }

    public void setPictureUrl(String mPictureUrl) {
        this.mPictureUrl = mPictureUrl;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String mLink) {
        this.mLink = mLink;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public String getGrouping() {
        return mGrouping;
    }

    public void setGrouping(String mGrouping) {
        this.mGrouping = mGrouping;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int mSortOrder) {
        this.mSortOrder = mSortOrder;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public void save() {

        // mSerialRef must be non-null here, since equals is called on it.
        if (!mSerialRef.equals("-1")) {
            // The lambda receives the database handle as wDb and returns null because the write
            // needs no result.
            UserDatabaseSyncAccess.withSafeDb("AuxAttendeeData", "save",
                    new ArrayList<>(),
                    (wDb) -> {
                        // With CONFLICT_REPLACE, SQLite deletes any row that clashes on
                        // (serial_ref, key) or serial and inserts the new one. Without a set id,
                        // that new row gets a fresh serial.
                        wDb.insertWithOnConflict(TABLE_NAME, null, createContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                        return null;
                    }
            );
        } else {
            Log.e(TAG, "Invalid serial for auxiliary attendee data");
        }

    }

}
