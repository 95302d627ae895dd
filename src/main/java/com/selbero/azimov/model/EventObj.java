/*
 * Shared base for event and index data objects, plus static helpers used around them. It maps
 * external original serials to local serials and resolves a header type from a stored value that
 * may be a number or a name. It also chooses between Event and Index for names and detail screens,
 * and opens a video URL outside the app after a connectivity check. Subclasses supply related
 * items, the parent reference and the category table name through the abstract methods.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.util.HashSet;

/** Common base for event and index objects.*/

public abstract class EventObj extends DataObject {

    public EventObj(long serial, String table) {
        super(serial);
    }

    /**
     * Builds a quoted, comma-separated IN list from the entries, skipping null and empty ones,
     * e.g. {"a", "", "b"} gives 'a','b'. Returns the serials of the matching rows. If every entry
     * is empty, no query runs and the set is empty. tableName goes into the SQL as given, and the
     * HashSet drops duplicate serials.
     */
    public static HashSet<Integer> getSerialsFromOriginalSerials(String[] originalSerial, String tableName) {
        final HashSet<Integer> serials = new HashSet<>();
        String whereClause = "";
        for (String serial : originalSerial) {
            if (!TextUtils.isEmpty(serial)) {
                // escape single quotes so a serial can't break out of the string literal
                String escaped = serial.replace("'", "''");
                if (TextUtils.isEmpty(whereClause)) {
                    whereClause = "'" + escaped + "'";
                } else {
                    whereClause += ",'" + escaped + "'";
                }
            }
        }

        if (!TextUtils.isEmpty(whereClause)) {
            String selectSerial = "SELECT serial FROM " + tableName + " WHERE original_serial IN (" + whereClause + ")";
            Cursor serialCursor = Database.getDB().query(selectSerial);
            // Checking moveToFirst before the do-while stops an empty result from reading a row.
            if (serialCursor != null && serialCursor.moveToFirst()) {
                do {
                    serials.add(serialCursor.getInt(0));
                } while (serialCursor.moveToNext());
            }
            if (serialCursor != null) {
                serialCursor.close();
            }
        }
        return serials;
    }

    public static String getName(String dataObjectType, int serial) {
        // Any type other than exactly "event" is treated as an index, and a null type throws
        // NullPointerException.
        if (dataObjectType.equals("event"))
            return new Event(serial).name();
        else
            return new Index(serial).name();
    }

    /**
     * Each constant carries a numeric code and a text name, so a stored value in either form can
     * be matched.
     */
    public enum HeaderType {
        SQUARE(1, "square"), WIDE(2, "wide");

        public final int value;
        public final String name;

        HeaderType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static HeaderType fromValue(int id) {
            for (HeaderType type : HeaderType.values()) {
                if (type.value == id) {
                    return type;
                }
            }
            // An unknown code falls back to SQUARE instead of failing.
            return SQUARE;
        }

        public static HeaderType fromName(String name) {
            for (HeaderType type : HeaderType.values()) {
                // The name comparison is case-sensitive, and an unmatched name also gives SQUARE.
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return SQUARE;
        }
    }

    /**
     * returns the tbl_header_type value, if one exists, otherwise defaults to square.
     * @return returns HeaderType enum value;
     */
    public HeaderType tblHeaderType() {
        return getHeaderType(getString("tbl_header_type"));
    }

    /**
     * A null or empty value gives SQUARE. An all-digit value is matched by code, e.g. "2" gives
     * WIDE and "7" gives SQUARE. Any other value is matched by name, e.g. "wide" gives WIDE but
     * "Wide" gives SQUARE. A digit string too long for an int makes parseInt throw
     * NumberFormatException.
     */
    public static HeaderType getHeaderType(String value) {
        HeaderType headerType = HeaderType.SQUARE;
        if (!TextUtils.isEmpty(value)) {
            if (TextUtils.isDigitsOnly(value)) {
                headerType = HeaderType.fromValue(Integer.parseInt(value));
            } else {
                headerType = HeaderType.fromName(value);
            }
        }
        return headerType;
    }

    public String description() {
        // The lookup key is built from this object's details display type together with the string
        // description_show_more.
        return getDataExtensionByKey(
                DetailsDisplay.getDataExtensionKey(
                        getDetailsDisplayType()
                        , "description_show_more"
                )
        );
    }

    public abstract String related();

    public abstract Cursor relatedCursor();

    public abstract int parentRef();

    public abstract String getCategoryTableName();

    @Deprecated
    protected abstract Cursor categories();

    public static void quickPlayVideo(FragmentActivity dataObjectView, String url) {
        // Returns without opening anything when there is no connection.
        if(!NetworkUtil.internetConnectedOrAlert()) {
            return;
        }
        AudioManager audioManager = (AudioManager)dataObjectView.getSystemService(Context.AUDIO_SERVICE );
        // If the config says to ignore the mute button and music volume is 0, raises it to 15% of
        // the maximum first, e.g. a maximum of 15 gives (int)2.25 = 2.
        if(audioManager!=null && CONFIG.ignoreMuteButton() && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(0.15*audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
        }

        Util.OpenWebSite.with(dataObjectView, url)
                .setOpenExternal()
                .open();
    }

    public static void launchDetailsPageFromEventSerial(long eventSerial) {
        ReplaceInfoUtil.post(new Event(eventSerial));
    }

    /**
     * With a speaker count of 0 or less, the details are launched. Otherwise they are launched
     * only when a get_speakers_count_query setting exists and Event.hasSpeakers returns true for
     * it and this serial.
     */
    protected static boolean isLaunchingEventDetails(long serial, long speakerCount) {

        if (speakerCount > 0) {
            String getSpeakersCountQuery = Settings.getString("get_speakers_count_query");
            return getSpeakersCountQuery != null && Event.hasSpeakers(getSpeakersCountQuery, serial);
        }
        return true;
    }

    public static void launchDetailsDialogFragment(long eventSerial) {
        // The same config flag drives getDetailsBundle, so the dialog and the bundle agree on
        // Event details versus Index details built from the event serial.
        if (CONFIG.forceDetailEventView()) {
           Event.launchDetailsDialogFragment(eventSerial);
        } else {
            Index.launchDetailsDialogFragmentFromEventSerial(eventSerial);
        }
    }

    public static Bundle getDetailsBundle(long eventSerial) {
        return CONFIG.forceDetailEventView() ? Event.getEventDetailBundle(eventSerial) : Index.getIndexDetailBundleFromEventSerial(eventSerial);
    }
}
