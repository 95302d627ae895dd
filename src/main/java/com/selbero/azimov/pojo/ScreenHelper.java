package com.selbero.azimov.pojo;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.navigation.data.NavigationTable;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the event configures for a screen path: the side menu entry of the schedule database
 * (table "navigation") whose link has that path gives the screen's title, and its options JSON
 * the query params that override the Nav's ("params") and the screen's tabs ("tabs").
 */
public class ScreenHelper {

    private static final String TAG = "ScreenHelper";
    private static final String OPTION_PARAMS = "params";
    private static final String OPTION_TABS = "tabs";

    private static ScreenHelper sInstance;

    public static synchronized ScreenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenHelper();
        }
        return sInstance;
    }

    /** The title of the menu entry for the nav's path, null when there is none. */
    public String getTitleFromPath(Nav nav) {
        final String[] entry = findEntry(nav);
        return entry == null ? null : entry[0];
    }

    /** The params the menu entry for the nav's path sets on its screen, null when none. */
    public Map<String, String> getParamsFromPath(Nav nav) {
        final JSONObject params = getOptions(nav).optJSONObject(OPTION_PARAMS);
        if (params == null) return null;
        final Map<String, String> result = new HashMap<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            result.put(key, params.optString(key));
        }
        return result;
    }

    /** The tabs of the menu entry for the nav's path, null when it has none. */
    public JSONArray getTabsForPath(Nav nav) {
        return getOptions(nav).optJSONArray(OPTION_TABS);
    }

    private JSONObject getOptions(Nav nav) {
        final String[] entry = findEntry(nav);
        if (entry != null && !TextUtils.isEmpty(entry[1])) {
            try {
                return new JSONObject(entry[1]);
            } catch (JSONException e) {
                Log.d(TAG, "Bad options json: " + e.getMessage());
            }
        }
        return new JSONObject();
    }

    /** Title and options of the first menu entry whose link has the nav's path, null if none. */
    private String[] findEntry(Nav nav) {
        final String path = nav.getPath();
        final SqliteDB db = Database.getDB();
        if (TextUtils.isEmpty(path) || db == null || !SqliteDB.tableExists(db, NavigationTable.TABLE_NAME)) {
            return null;
        }
        final Cursor cursor = db.query("SELECT " + NavigationTable.TITLE + ", " + NavigationTable.OPTIONS + ", "
                + NavigationTable.LINK_URL + " FROM " + NavigationTable.TABLE_NAME
                + " ORDER BY " + NavigationTable.SORT_ORDER);
        try {
            while (cursor.moveToNext()) {
                final String link = cursor.getString(2);
                if (link != null && path.equals(Uri.parse(link).getPath())) {
                    return new String[]{cursor.getString(0), cursor.getString(1)};
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
