package com.selbero.azimov;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.SocialStringBuilder;

import org.json.JSONArray;

/**
 * The app's settings by name: the live value from the event's settings table when the schedule
 * database holds one, else the resource of the same name bundled with the app.
 */
public final class Settings {

    private static volatile KeyValueDbTable sTable;

    private Settings() {
    }

    /**
     * Live values come from this table from now on (null: only bundled resources).
     */
    public static void setTable(@Nullable KeyValueDbTable table) {
        sTable = table;
    }

    @Nullable
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        KeyValueDbTable table = sTable;
        if (table != null && table.isDbOpen()) {
            try {
                return table.getString(key);
            } catch (Exception e) {
                // not set live: the bundled value applies
            }
        }
        String value = getResource(key);
        return value != null ? value : defaultValue;
    }

    /** The setting, else the bundled string resource. */
    @Nullable
    public static String getString(String key, @StringRes int resId) {
        return getString(key, Controller.getContext().getString(resId));
    }

    public static String requireString(String key, @StringRes int resId) {
        String value = getString(key, null);
        return value != null ? value : Controller.getContext().getString(resId);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if (TextUtils.isEmpty(value)) return defaultValue;
        value = value.trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float getFloat(String key, float defaultValue) {
        try {
            return Float.parseFloat(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A live value is a JSON array of strings; without one the bundled string-array of that name,
     * else the default.
     */
    public static String[] getStringArray(String key, String[] defaultValue) {
        KeyValueDbTable table = sTable;
        if (table != null && table.isDbOpen()) {
            try {
                JSONArray array = new JSONArray(table.getString(key));
                String[] values = new String[array.length()];
                for (int i = 0; i < values.length; i++) values[i] = array.getString(i);
                return values;
            } catch (Exception e) {
                // not set live (or not an array): the bundled value applies
            }
        }
        Context context = Controller.getContext();
        if (context != null) {
            int id = context.getResources().getIdentifier(key, "array", context.getPackageName());
            if (id != 0) return context.getResources().getStringArray(id);
        }
        return defaultValue;
    }

    /**
     * Fills each {:key:} placeholder with that setting.
     */
    public static String formatString(String text) {
        return SocialStringBuilder.formatSettingsValues(text);
    }

    @Nullable
    private static String getResource(String key) {
        Context context = Controller.getContext();
        if (context == null || TextUtils.isEmpty(key)) return null;
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int id = res.getIdentifier(key, "string", pkg);
        if (id != 0) return res.getString(id);
        id = res.getIdentifier(key, "bool", pkg);
        if (id != 0) return String.valueOf(res.getBoolean(id));
        id = res.getIdentifier(key, "integer", pkg);
        if (id != 0) return String.valueOf(res.getInteger(id));
        return null;
    }
}
