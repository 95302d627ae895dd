/*
 * Describes one screen for display: its nav, a raw title, URI parameters filtered down to a given
 * set of allowed keys, and its tab definitions. The constructor parses the parameters once, and
 * formatTitle resolves the title against the nav's data object and the app settings on every call.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen {

    private static final String TAG = "Screen";
    /**
     * Marker substring; a title option containing it is treated as a settings key rather than as
     * literal text.
     */
    private static final CharSequence SEMANTICS = "SEMANTICS_";

    private final Nav nav;
    private final String rawTitle;
    /**
     * Holds only keys found in screenSettingKeys; getParams hands out this map itself, so changes
     * made by callers affect the screen.
     */
    private Map<String, String> mParamMap = new HashMap<>();
    private JSONArray mTabs;

    public Screen(Nav navObj, String title, String uriParams, Set<String> screenSettingKeys, JSONArray tabs) {
        nav = navObj;
        rawTitle = title == null ? "" : title;
        processParams(uriParams, screenSettingKeys);
        mTabs = tabs;
    }

    public Screen(Nav navObj, Set<String> screenSettingKeys, ScreenItem screenItem) {
        this(navObj, screenItem.getTitle(), screenItem.getUriParams(), screenSettingKeys, screenItem.getTabs());
    }

    /**
     * Null or empty params leave the map empty. For example, {"a":"1","b":"2"} with allowed keys
     * {a} yields a=1. A parse error is logged with the title and keeps any entries added before
     * it.
     */
    private void processParams(String urlParams, Set<String> screenSettingKeys) {
        if (!TextUtils.isEmpty(urlParams)) {
            try {
                JSONObject json = new JSONObject(urlParams);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (screenSettingKeys.contains(key)) {
                        String value = json.getString(key);
                        mParamMap.put(key, value);
                    }
                }
            } catch (JSONException je) {
                Log.d(TAG, this.rawTitle + ": " + je.getMessage());
            }
        }
    }

    /**
     * Fills data-object values into the text first, then treats it as |-separated options and
     * picks the first that is literal text or a marker key with a non-empty setting. For example,
     * SEMANTICS_x|Agenda gives Agenda when the setting for SEMANTICS_x is empty.
     */
    private String stringReplace(Nav nav, String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // check for static strings in data object
        final DataObject obj = nav.obj();
        if (obj != null) {
            input = obj.formatObjectValues(Controller.getContext(), input, null, false);
        }

        final String[] split = input.split("\\|");
        for (String splitOption : split) {
            if (splitOption.contains(SEMANTICS)) {
                splitOption = Settings.getString(splitOption);
                if (TextUtils.isEmpty(splitOption)) {
                    continue;
                }
            }
            input = splitOption;
            break;
        }
        // Catches both the case where no option resolved and a setting value that itself contains
        // the marker, so a raw key is never returned as a title.
        if (input.contains(SEMANTICS)) {
            return "";
        }
        return input;
    }

    public String formatTitle() {
        return stringReplace(nav, rawTitle);
    }

    public Map<String, String> getParams() {
        return mParamMap;
    }

    public JSONArray getTabs() {
        return mTabs;
    }
}
