/*
 * Represents an intro screen row from the intro table and chooses which intros to show for a page.
 * Rows are read either by the hydration query for one serial or by select calls that use
 * getProjection. Both return the same 14 columns in the order bindCursor reads by index, and
 * bindCursor fills each field and then applies text defaults. getIntrosForPage filters by page,
 * platform, time window and allowed types, then drops intros already marked shown in Prefs.
 * setHasBeenShown and resetLoginHasBeenShown write and clear those markers.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.notifications.PushNotificationHelper;
import com.pritelor.core.permissions.MicrophonePermissionHelper;
import com.pritelor.screen.intro.IntroType;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An Intro Element
 */

public class Intro extends DataObject implements Serializable {

    private static final String TAG = Intro.class.getName();

    private static final String TABLE_NAME = "intro";

    /**
     * Built when the class loads, so Controller.getContext() must already return a context at that
     * point.
     */
    public static final PushNotificationHelper pushNotificationHelper = new PushNotificationHelper(1300, Controller.getContext().getString(R.string.error_message_push_notification));

    public static final MicrophonePermissionHelper microphonePermissionHelper = new MicrophonePermissionHelper(1400, Controller.getContext().getString(R.string.error_message_microphone_required_webview));

    public enum IntroPage {
        STARTUP
    }

    private static final String PREF_KEY_HAS_BEEN_SHOWN_PREFIX = "PREF_KEY_HAS_BEEN_SHOWN_";
    /**
     * Optional columns go through SqliteDB.fieldExistsOrDefaultSql, each with a default and an
     * alias, which keeps 14 columns at fixed positions. This list must stay in step with
     * getProjection and with the indices used in bindCursor.
     */
    protected static RowQuery HYDRATION_QUERY = new RowQuery("SELECT "
            + "type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "mandatory", "0", "mandatory") + ", "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "action_skip", "''", "action_skip") + ", "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "sort_order", "1", "sort_order") + ", "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "video_url", null, "video_url") + ", "
            + SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "alt_text", "\"Introduction Video\"", "alt_text")
            + " FROM " + TABLE_NAME + " WHERE serial = ?1") {
        @Override
        protected void onRow(DataObject dataObject, Cursor cursor) throws SQLException {

            Intro intro = ((Intro) dataObject);
            bindCursor(intro, cursor);
        }
    };

    private IntroType mIntroType;
    private String mDesc;
    private String mActionText;
    private String mActionUrl;
    private String mBgUrl;

    private String mActionSkipText;
    private IntroPage mPage;
    private boolean mMandatory;
    private int mSortOrder;

    private String mVideoUrl;
    private String mAltText;

    private static void bindCursor(Intro intro, Cursor cursor) {

        try {
            // The type text is uppercased before lookup. If getIntroTypes throws
            // IllegalArgumentException, the error is logged and mIntroType keeps its prior value,
            // which is null for a fresh Intro.
            String type = cursor.getString(0).toUpperCase(Locale.US);

            intro.mIntroType = Product.getInstance().getIntroTypes(type);

        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "bindCursor", ex);
        }

        intro.mName = cursor.getString(1);
        intro.mDesc = cursor.getString(2);
        intro.mActionText = cursor.getString(3);
        intro.mActionUrl = cursor.getString(4);
        intro.mPicture_url = cursor.getString(5);
        intro.mBgUrl = cursor.getString(6);

        try {
            // A page value of "startup" maps to STARTUP. Any other text throws, is logged, and
            // leaves mPage unset.
            intro.mPage = IntroPage.valueOf(cursor.getString(7).toUpperCase(Locale.US));

        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "bindCursor", ex);
        }

        intro.mSerial = cursor.getInt(8);

        // Only the value 1 counts as mandatory; 0 or any other number gives false.
        intro.mMandatory = cursor.getInt(9) == 1;

        intro.mActionSkipText = cursor.getString(10);
        intro.mSortOrder = cursor.getInt(11);

        intro.mVideoUrl = cursor.getString(12);
        intro.mAltText = cursor.getString(13);

        setDefaults(intro);

        // Marks the object as hydrated even when it was bound from a list query, because
        // bindCursor fills the same fields as the hydration query.
        intro.mHydrated = true;
    }

    private static void setDefaults(Intro intro) {

        // Empty or null button texts fall back to the SEMANTICS labels for the next and skip
        // buttons.
        if (TextUtils.isEmpty(intro.mActionText)) {
            intro.mActionText = SEMANTICS.buttonIntroNext();
        }

        if (TextUtils.isEmpty(intro.mActionSkipText)) {
            intro.mActionSkipText = SEMANTICS.introButtonNext();
        }
    }

    @Override
    protected void do_hydrate() {

        HYDRATION_QUERY.run(this);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Get the intros for a page.
     *
     * @param page The page to load
     * @return The available intro elements for this page
     */
    public static List<Intro> getIntrosForPage(IntroPage page) {

        SqliteDB db = Database.getDB();
        // A missing database or a missing intro table gives an empty immutable list instead of an
        // error.
        if (db == null) {
            return Collections.emptyList();
        }

        if (!SqliteDB.tableExistNoCache(db, TABLE_NAME)) {
            return Collections.emptyList();
        }

        List<Intro> intros = new ArrayList<>();
        try {

            // The page name is lowercased for the bound argument, e.g. STARTUP becomes "startup".
            // Rows come back ordered by sort_order.
            Cursor c = db.select(TABLE_NAME, getProjection(), "page=?" + getSelection(),
                    new String[]{page.name().toLowerCase(Locale.US)}, null, null, "sort_order");
            try {
                Intro intro;
                while (c.moveToNext()) {
                    intro = new Intro();
                    bindCursor(intro, c);

                    //
                    // Filter out already shown intros
                    //
                    if (intro.hasBeenShown()) {
                        continue;
                    }

                    // Until the first intro is accepted, intros with a disabled type are skipped.
                    // Once one is in the list, later unshown intros are kept even when their type
                    // is disabled.
                    if (intros.isEmpty() && !intro.getIntroType().isEnabled()) {

                        //
                        // Only the first intro needs an enabled
                        // intro type, the following ones are kept
                        //
                        continue;
                    }

                    intros.add(intro);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            // On SQLException the intros collected before the failure are still returned.
            Log.d(TAG, "Unable to load intros for page, " + page.name() + ": " + ex.getMessage());
        }

        return intros;
    }

    private static String getSelection() {
        String selection = "";
        // Platform and time-window filters are added only when their columns exist. A NULL or
        // empty bound means no limit, and datetime('now') is SQLite's current UTC time, compared
        // as text.
        if (SqliteDB.fieldExists(TABLE_NAME, "platform")) {
            // Filter by platform
            selection += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }

        if (SqliteDB.fieldExists(TABLE_NAME, "time_start") && SqliteDB.fieldExists(TABLE_NAME, "time_stop")) {
            selection += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now'))"
                    +
                    " AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        }

        // The type filter is always added, and every clause begins with AND so it can follow
        // "page=?".
        selection += " AND type IN (" + getAllowedActionTypes() + ")";
        return selection;
    }

    private static String getAllowedActionTypes() {
        StringBuilder allowedTypes = new StringBuilder();
        for (IntroType actionType : Product.getInstance().getIntroTypes("").getGetAllowedActionTypes()) {
            // A comma goes before every name but the first, so two types A and B give 'a','b' for
            // the IN list.
            if (!allowedTypes.toString().equals("")) {
                allowedTypes.append(",");
            }
            allowedTypes.append("'").append(actionType.name().toLowerCase(Locale.US)).append("'");
        }
        return allowedTypes.toString();
    }

    public static Intro getIntroByType(IntroType introType) {
        Intro intro = null;
        String[] projection = getProjection();
        // Only the platform filter applies here, with no page, time window or allowed-type check.
        // The first matching row, in unspecified order, is bound; null is returned when none
        // matches.
        String platform = SqliteDB.fieldExists(TABLE_NAME, "platform") ? " AND (platform IS NULL OR platform = '' OR platform = 'android')" : "";

        Cursor c = Database.getDB().select(TABLE_NAME, projection, "type=?" + platform,
                new String[]{introType.name().toLowerCase(Locale.US)}, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                intro = new Intro();
                bindCursor(intro, c);
            }

            c.close();
        }

        return intro;
    }

    public static String[] getProjection() {
        return new String[]{
                "type",
                "title",
                "desc",
                "action_text",
                "action_url",
                "picture_url",
                "bg_url", "page", "serial",
                SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "mandatory", "0", "mandatory"),
                SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "action_skip", "''", "action_skip"),
                SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "sort_order", "1", "sort_order"),
                SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "video_url", null, "video_url"),
                SqliteDB.fieldExistsOrDefaultSql(TABLE_NAME, "alt_text", "\"Introduction Video\"", "alt_text")
        };
    }

    /**
     * Check if the introduction has been shown
     *
     * @return True if the intro has been shown
     */
    public boolean hasBeenShown() {
        Prefs prefs = Prefs.getInstance();

        // Shown state is kept per serial in Prefs and defaults to false, e.g. serial 5 uses the
        // key PREF_KEY_HAS_BEEN_SHOWN_5.
        return prefs.get(PREF_KEY_HAS_BEEN_SHOWN_PREFIX + serial(), false);
    }

    public void setHasBeenShown() {
        Prefs prefs = Prefs.getInstance();
        prefs.put(PREF_KEY_HAS_BEEN_SHOWN_PREFIX + serial(), true);
    }

    /**
     * @return the introType
     */
    public IntroType getIntroType() {
        return mIntroType;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * @return the action text
     */
    public String getActionText() {
        return mActionText;
    }

    /**
     * @return the text for the action skip button
     */
    public String getActionSkipText() {
        return mActionSkipText;
    }

    /**
     * @return the page
     */
    public IntroPage getPage() {
        return mPage;
    }

    /**
     * @return True if the intro is to be shown mandatory
     */
    public boolean isMandatory() {
        return mMandatory;
    }

    /**
     * Check if startup login is mandatory
     *
     * @return True if startup login is mandatory
     */
    public static boolean isStartupLoginMandatory() {
        Intro intro = Intro.getIntroByType(IntroType.Companion.getLOGIN_TYPE());

        // False also when no login intro row exists.
        return intro != null && intro.isMandatory();
    }

    /**
     * Reset that the startup login has been shown if the login is
     * mandatory.
     */
    public static void resetLoginHasBeenShown() {
        Intro intro = Intro.getIntroByType(IntroType.Companion.getLOGIN_TYPE());
        if (intro != null && intro.isMandatory()) {
            // Removing the key makes hasBeenShown false again, so getIntrosForPage no longer
            // filters this intro out as shown. A non-mandatory login intro keeps its marker.
            Prefs.getInstance().remove(PREF_KEY_HAS_BEEN_SHOWN_PREFIX + intro.serial());
        }
    }

    /**
     * @return the intro sort order
     */
    public int getSortOrder() {
        return mSortOrder;
    }

    /**
     * @return the intro video url
     */
    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * @return the intro alternative text
     */
    public String getAltText() {
        return mAltText;
    }
}
