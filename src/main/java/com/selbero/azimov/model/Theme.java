package com.selbero.azimov.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NinePatchBitmapFactory;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Theme model represents rows in the theme table.
 */
public class Theme extends DataObject {
    public static final String TABLE_NAME = "theme";
    private static final String TAG = "Theme";
    private static final String ZERO_X = "0x";

    // Store values already fetched from the DB which should remain constant
    private static final Map<String, Integer> sColorMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final Map<String, Float> sDimFloatMap = Collections.synchronizedMap(new HashMap<String, Float>());
    private static final Map<String, Integer> sDimIntMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final Map<String, String> sThemeStringMap = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, Boolean> sThemeBooleanMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    private static final Map<String, String> sImageMap = Collections.synchronizedMap(new HashMap<String, String>());

    private static final String[] BOOL_FALSE_STRINGS = new String[]{"0", "false", "no"};
    private static final String[] BOOL_TRUE_STRINGS = new String[]{"1", "true", "yes"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Downloads theme assets - including fonts etc.
     */
    public static void downloadThemeFiles(final OnFinishListener listener) {
        // Without a pid nothing is looked up; the listener is still told false synchronously on
        // the caller's thread.
        if (TextUtils.isEmpty(Model.getPid())) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }

        // When in multi-event mode do not download any files at startup
        if (MultiEventMode.isMultieventMode()) {
            if (listener != null) {
                listener.onFinish(false);
            }
            return;
        }

        // The DB query and the synchronous downloads run on the disk thread, and the listener is
        // always called back on the UI thread.
        ThreadManager.disk().run(() -> {
            boolean success = false;
            Cursor cursor = null;
            SqliteDB db = Database.getDB();
            // tableExistNoCache is used so a table created after startup is still detected. If the
            // table is missing or the query throws, the cursor stays null and the result is false.
            if (db != null && SqliteDB.tableExistNoCache(db, TABLE_NAME)) {
                try {
                    cursor = db.query("SELECT value FROM " + TABLE_NAME
                            + " WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%')"
                            + " AND requirement='pre-main'");
                } catch (SQLException e) {
                }
            }

            if (cursor != null) {
                try {
                    // An empty result counts as failure, not success. When there are rows, success
                    // is true only if every URL downloaded.
                    if (cursor.getCount() > 0) {
                        success = true;
                        while (cursor.moveToNext()) {
                            String url = cursor.getString(0);
                            success &= FileCache.getInstance().getFileSynchronous(url) != null;
                        }
                    }
                } catch (Throwable e) {
                    // Any exception stops the loop, and the remaining assets count as failed.
                    success = false;
                    Log.w(TAG, "Error downloading assets", e);
                } finally {
                    DatabaseUtil.closeCursor(cursor);
                }
            }
            final boolean result = success;
            Util.runOnUiThread(() -> {
                if (listener != null) {
                    listener.onFinish(result);
                }
            });
        });
    }

    /**
     * Loads every pre-main theme row for this platform into the static maps. Rows add to or
     * overwrite what is already cached, and nothing is cleared first. If the same name appears in
     * more than one row, the last row read wins.
     */
    public static void cacheThemeValuesFromDB() {
        Cursor cursor = null;
        SqliteDB db = Database.getDB();
        if (db != null) {
            try {
                cursor = db.query("SELECT name, type, value, resolution FROM " + TABLE_NAME
                        + " WHERE (os='android' OR os='all') AND requirement='pre-main'");
                // The query has no ORDER BY, so if names are duplicated, which row wins depends on
                // the order SQLite returns them.
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String typeString = cursor.getString(1);
                    String value = cursor.getString(2);
                    String res = cursor.getString(3);
                    TYPE type = TYPE.fromString(typeString);
                    if (type != null) {
                        switch (type) {
                            case string:
                                sThemeStringMap.put(name, value);
                                break;
                            case image:
                                sImageMap.put(name, value);
                                break;
                            case color:
                                // parseColor returns null for an unparsable value. That null is
                                // still stored, so getColor returns null for this name instead of
                                // the resource color.
                                sColorMap.put(name, parseColor(value));
                                break;
                            case dimen:
                                // A dimen value is parsed into both maps independently. "12" fills
                                // both maps, while "12.5" fills only the float map because
                                // Integer.parseInt rejects it.
                                try {
                                    sDimFloatMap.put(name, Float.valueOf(value));
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    sDimIntMap.put(name, Integer.parseInt(value));
                                } catch (NumberFormatException e) {
                                }
                                break;
                            case flag:
                                // Values that are not one of the recognised true or false strings
                                // are not stored, so getThemeBoolean falls through to the string
                                // map and then the resources.
                                Boolean boolValue = parseBooleanValue(value);
                                if (boolValue != null) {
                                    sThemeBooleanMap.put(name, boolValue);
                                }
                                break;
                        }
                    } else {
                        Log.w(TAG, "Unrecognised theme type " + typeString);
                    }
                }
            } catch (SQLiteException e) {
                Log.d(TAG, e.getMessage());
            } finally {
                DatabaseUtil.closeCursor(cursor);
            }
        }
    }

    /**
     * Return a drawable selector based in the provided resources.
     * If no drawables are provided for a given state, does not set it.
     * If our theme defines drawables, they override those provided.
     * Source resource should rely on files in drawable resource names of the format: resourcename_state
     * e.g. drawable/back_button_pressed.png etc.
     *
     * @param resId the drawable resource id
     * @return the selector, or the plain drawable if no selector states are found
     */
    public static Drawable getDrawableSelector(Context context, int resId) {
        String resourceName = getResourceEntryName(resId);
        // Passing false means only theme cache entries and literal colors are tried, not the app's
        // own "_pressed" style resources. The plain resource is used only when the theme defines
        // no state at all.
        Drawable drawable = getDrawableSelector(resourceName, false);

        // If no drawable selector found, treat as normal resource
        if (drawable == null) {
            try {
                drawable = ContextCompat.getDrawable(context, resId);
            } catch (Resources.NotFoundException nfe) {
            }
        }
        return drawable;
    }

    /**
     * Return a drawable selector for objects containing the given resourcename.
     * Will fall back to the app resources if the boolean is true.
     * If no drawables are provided for a given state, does not set it.
     * If our theme defines drawables, they override those provided.
     * Values for the theme are expected to return a drawable (not a color).
     *
     * @param resourceName      the resource name
     * @param consultDbIfNoFile whether to fall back to the app resources
     * @return the selector, or null if no state drawable was found
     */
    public static StateListDrawable getDrawableSelector(String resourceName, boolean consultDbIfNoFile) {
        // Each state is looked up as resourceName plus a suffix. For example, "back_button" tries
        // "back_button_pressed", then "back_button_checked", and so on down to
        // "back_button_normal".
        StateListDrawable drawable = new StateListDrawable();
        boolean success = false;

        // The state list uses the first match, so the catch-all normal state is added last
        Drawable drawablePressed = getDrawable(resourceName + "_pressed", consultDbIfNoFile); // should always be a drawable
        if (drawablePressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            success = true;
        }

        Drawable drawableChecked = getDrawable(resourceName + "_checked", consultDbIfNoFile); // should always be a drawable
        if (drawableChecked != null) {
            drawable.addState(new int[]{android.R.attr.state_checked}, drawableChecked);
            success = true;
        }

        Drawable drawableSelected = getDrawable(resourceName + "_selected", consultDbIfNoFile); // should always be a drawable
        if (drawableSelected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
            success = true;
        }

        Drawable drawableFocused = getDrawable(resourceName + "_focused", consultDbIfNoFile); // should always be a drawable
        if (drawableFocused != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, drawableFocused);
            success = true;
        }

        Drawable drawableDisabled = getDrawable(resourceName + "_disabled", consultDbIfNoFile); // should always be a drawable
        if (drawableDisabled != null) {
            drawable.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            success = true;
        }

        Drawable drawableNormal = getDrawable(resourceName + "_normal", consultDbIfNoFile); // should always be a drawable
        if (drawableNormal != null) {
            // The empty state set matches every state, so it must be added last or it would hide
            // all the states above it.
            drawable.addState(new int[]{}, drawableNormal);
            success = true;
        }

        // Null rather than an empty StateListDrawable, so callers can fall back to a plain
        // drawable.
        return success ? drawable : null;
    }

    /**
     * Return the resource entry name using the application context.
     *
     * @param resId the resource id
     * @return the entry name
     */
    public static String getResourceEntryName(int resId) {
        return getResourceEntryName(Controller.getContext(), resId);
    }

    /**
     * Return the resource entry name.
     *
     * @param context the context, may be null
     * @param resId   the resource id
     * @return the entry name, or null if there is no context
     */
    public static String getResourceEntryName(Context context, int resId) {
        if (context != null) {
            return context.getResources().getResourceEntryName(resId);
        }
        return null;
    }

    public static String getResourceTypeName(Context context, int resId) {
        return context.getResources().getResourceTypeName(resId);
    }

    /**
     * Return the Uri for a drawable themed with the given name.
     *
     * @param resourceName the resource name
     * @return Uri for the given drawable
     */
    public static Uri getDrawableUri(String resourceName) {
        Uri uri = null;
        if (!TextUtils.isEmpty(resourceName)) {
            // An absolute URL is returned unchanged, without consulting the theme.
            if (resourceName.startsWith("http://") || resourceName.startsWith("https://")) {
                return Uri.parse(resourceName);
            }
            String themeImage = sImageMap.get(resourceName);
            if (!TextUtils.isEmpty(themeImage)) {
                if (themeImage.startsWith("http://") || themeImage.startsWith("https://")) {
                    uri = Uri.parse(themeImage);
                } else {
                    int res = Reflect.getResourceId("drawable", themeImage);
                    if (res > 0) {
                        uri = getResourceDrawableUri(themeImage);
                    }
                }
            }
            // Falls back to the name itself when the theme entry is absent or names a drawable
            // that does not exist.
            if (uri == null) {
                int res = Reflect.getResourceId("drawable", resourceName);
                if (res > 0) {
                    uri = getResourceDrawableUri(resourceName);
                }
            }
        }
        return uri;
    }

    private static Uri getResourceDrawableUri(String resourceName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(Controller.getContext().getPackageName())
                .appendPath("drawable")
                .appendPath(resourceName)
                .build();
    }

    /**
     * Get a drawable from the theme by resource name.
     * Consults the local cache, then optionally the app resources.
     *
     * @param resourceName the name of the resource in the Theme
     * @param consultDb    whether to fall back to the app resources
     * @return the resolved Drawable or null if this is not a drawable resource type
     */
    public static Drawable getDrawable(String resourceName, boolean consultDb) {
        Context context = Controller.getContext();
        Drawable normal = null;
        // Check for null the resourceName before calling startsWith
        if (!TextUtils.isEmpty(resourceName)) {
            // A literal color like "0xFF0000" becomes "#FF0000" before parsing. An unparsable
            // literal returns null at once, with no cache or resource lookup.
            if (resourceName.startsWith("#") || resourceName.startsWith(Theme.ZERO_X)) {
                // replace() rewrites every "0x", not only a leading one.
                resourceName = resourceName.replace(Theme.ZERO_X, "#");
                try {
                    int color = Color.parseColor(resourceName);
                    normal = new ColorDrawable(color);
                    return normal;
                } catch (IllegalArgumentException iae) {
                    Log.d(TAG, "Illegal color", iae);
                }
                return null;
            }

            // An image entry takes priority over a color entry with the same name. A color entry
            // is used only when the image cannot be loaded.
            String value = sImageMap.get(resourceName);
            if (value != null) {
                normal = getDrawable(context, value);
            }

            if (normal == null) {
                Integer color = sColorMap.get(resourceName);
                if (color != null) {
                    normal = new ColorDrawable(color);
                }
            }
        }

        // If nothing found in the local cache, check resources
        if (consultDb) {
            if (normal == null) {
                normal = Reflect.getResourceDrawable(context, resourceName);
            }

            if (normal == null) {
                Integer resourceColor = Reflect.getResourceColor(context, resourceName);
                // A resolved color of 0, which is fully transparent black, is treated as not
                // found.
                if (resourceColor != null && resourceColor != 0) {
                    normal = new ColorDrawable(resourceColor);
                }
            }
        }

        return normal;
    }

    private static Drawable getDrawable(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        if (value.startsWith("http://") || value.startsWith("https://")) {
            Bitmap bitmap = getBitmapCached(value);
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                // A ".9.png" without a compiled chunk, as is usual for downloaded files, gets its
                // nine-patch built from the image border. Anything else is wrapped as a plain
                // bitmap drawable.
                boolean is9png = value.endsWith(".9.png");
                boolean isNinePatch = NinePatch.isNinePatchChunk(chunk);
                if (is9png && !isNinePatch) {
                    return NinePatchBitmapFactory.createNinePatchDrawable(context.getResources(), bitmap);
                } else {
                    return ImageUtil.bitmapToDrawable(context, bitmap);
                }
            }
        } else {
            return Reflect.getResourceDrawable(context, value);
        }

        return null;
    }

    private static Bitmap getBitmapCached(String imgUrl) {
        if (imgUrl != null) {
            FileCache fs = FileCache.getInstance();
            // Only a file already in the cache is used. A URL not yet downloaded gives null here
            // instead of blocking on the network.
            File file = fs.getFileCached(imgUrl);
            if (file != null) {
                try {
                    int maxSize = ImageUtil.getScreenMaxSize();
                    return ImageUtil.decodeSampledBitmapFromResource(file.getPath(), maxSize);
                } catch (Throwable e) {
                    // OutofMemory
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * Get a string for the given resourceName. Consults the
     * local Theme cache, if not found, consults the Resource string if consult
     * resources is true.
     * If the string comes from the database but is null or empty (but exists),
     * returns null and DOES NOT consult the resources.
     * This method should be fast.
     *
     * @param resourceName     the name of the string
     * @param consultResources whether to consult the Android resources for the value
     */
    public static String getThemeString(String resourceName) {
        return getThemeString(resourceName, true);
    }

    public static String getThemeString(String resourceName, boolean consultResources) {
        String value = sThemeStringMap.get(resourceName);
        // The containsKey check lets a stored null count as a cached miss, so Reflect is consulted
        // at most once per name. After clearCache() the lookup happens again.
        if (value == null && !sThemeStringMap.containsKey(resourceName)) {
            if (consultResources && value == null) {
                value = Reflect.getResourceString(resourceName);
            }
            // A null is stored on purpose, so later misses skip the resource lookup. A name first
            // read with consultResources=false keeps its null even if a later call passes true.
            sThemeStringMap.put(resourceName, value);
        }
        return value;
    }

    /**
     * Clear the values cached from the DB.
     */
    public static void clearCache() {
        sColorMap.clear();
        sDimFloatMap.clear();
        sDimIntMap.clear();
        sThemeStringMap.clear();
        sThemeBooleanMap.clear();
        sImageMap.clear();
    }

    /**
     * Get a color given the resource name. The color from the theme cache is
     * returned if present, otherwise the color from the app resources.
     *
     * @param context           the Context
     * @param resourceName      to fetch the color for
     * @param consultDbIfNoFile not used
     * @return resolved color for the given resourceName
     */
    public static Integer getColor(Context context, String resourceName, boolean consultDbIfNoFile) {
        // getOrDefault evaluates its default argument eagerly, so Reflect.getResourceColor runs on
        // every call, even when the theme map holds the name. A color stored as null by parseColor
        // for an invalid value is returned as null rather than falling back to the resource value.
        return sColorMap.getOrDefault(resourceName, Reflect.getResourceColor(context, resourceName));
    }

    /**
     * Parses a string value, handling missing # symbol. If the colour is an invalid colour, returns
     * null.
     *
     * @param colorString to parse
     * @return parsed integer of the color
     */
    public static Integer parseColor(String colorString) {
        if (colorString != null) {
            // Adds the missing "#" so "FF0000" parses as "#FF0000". A leading "0x" is turned into
            // "#", as getDrawable does.
            if (colorString.startsWith(ZERO_X)) {
                colorString = "#" + colorString.substring(ZERO_X.length());
            } else if (!colorString.startsWith("#")) {
                colorString = "#" + colorString;
            }
            try {
                return Color.parseColor(colorString);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "parseColor:" + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the value saved in the db for the given colour, or the supplied defaultResource if the
     * colour is not defined, and the Android resource if it's not defined in the DB.
     * Note: if the DB value exists but is empty, no values are looked for in the resources, and null
     * is returned.
     *
     * @param context         the context
     * @param nameResource    the color resource looked up first
     * @param defaultResource the color resource looked up second
     * @return the value from the theme, or the default
     */
    public static Integer getColorCascade(Context context, int nameResource, int defaultResource) {
        // Both fallbacks are evaluated before any lookup: context.getColor(nameResource) always
        // runs, even when the theme has a value. The order is the theme value for nameResource,
        // then the theme value for defaultResource, then the app color for nameResource. The app
        // color for defaultResource is never consulted.
        return sColorMap.getOrDefault(getResourceEntryName(nameResource),
                sColorMap.getOrDefault(getResourceEntryName(defaultResource), context.getColor(nameResource)));
    }

    /**
     * Get a color, searching first in the theme for the resource's name.
     * If not found, resolves the color resource itself.
     *
     * @param context    the context
     * @param colorResId color resource id
     * @return the color from Theme if found, or the color resource
     */
    public static int getColor(Context context, int colorResId) {
        // The boolean argument is ignored by getColor, so false has no effect here.
        Integer themeColor = getColor(context, getResourceEntryName(colorResId), false);
        return themeColor == null ? ContextCompat.getColor(context, colorResId) : themeColor;
    }

    /**
     * Get a dimension given the resource name, falling back to the given
     * dimension resource converted to SP.
     *
     * @param resourceName the name of the dimension
     * @param resDefault   the fallback dimension resource
     * @return the dimension
     */
    public static float getDimensionSp(String resourceName, int resDefault) {
        // The fallback is converted to SP eagerly, even when the theme has a value.
        return getDimensionFloat(resourceName, Util.pixelsToSp(Controller.getContext().getResources()
                .getDimensionPixelSize(resDefault)));
    }

    /**
     * Get a floating point dimension given the resource name.
     * Falls back to getResourceFloat if requested.
     *
     * @param resourceName the name of the dimension
     * @return the dimension, or null
     */
    public static Float getDimensionFloat(String resourceName, boolean fallbackToDefaults) {
        Float result = sDimFloatMap.get(resourceName);
        // A miss is cached only after the resources were consulted, so a call without
        // fallbackToDefaults does not stop a later call with it from reading the resources.
        if (result == null && !sDimFloatMap.containsKey(resourceName)) {
            if (fallbackToDefaults) {
                result = Reflect.getResourceFloat(resourceName);
                sDimFloatMap.put(resourceName, result);
            }
        }
        return result;
    }

    /**
     * Get an integer dimension given the resource name.
     * Falls back to getResourceInt if requested.
     *
     * @param resourceName to be used to retrieve the dimension
     * @return retrieved integer
     */
    public static Integer getDimensionInt(String resourceName, boolean fallbackToDefaults) {
        Integer result = sDimIntMap.get(resourceName);
        // Same negative-cache rule as getThemeString. The result of the first call with or
        // without fallback is kept for that name.
        if (result == null && !sDimIntMap.containsKey(resourceName)) {
            if (fallbackToDefaults) {
                result = Reflect.getResourceInt(resourceName);
            }
            sDimIntMap.put(resourceName, result);
        }
        return result;
    }

    /**
     * Retrieve an integer dimension from the theme, falling back to the given value if not found.
     *
     * @param resourceName to use for the dimension
     * @param fallback     used if the dimension is not found
     * @return the dimension
     */
    public static int getDimensionInt(String resourceName, int fallback) {
        Integer remoteDimension = getDimensionInt(resourceName, true);
        return remoteDimension == null ? fallback : remoteDimension;
    }

    /**
     * Retrieve a float dimension from the theme, falling back to the value of the given resource.
     *
     * @param resourceName  to use for the dimension name
     * @param typeNameResId resource used as a fallback
     * @return the float dimension
     */
    public static float getDimensionFloat(String resourceName, int typeNameResId) {
        Float floatRes = getDimensionFloat(resourceName, true);
        return floatRes == null ? getTypedFloatValue(Controller.getContext(), typeNameResId) : floatRes;
    }

    /**
     * Gets a TypedValue float value.
     *
     * @param context to retrieve the resources from
     * @param resId   to use to retrieve value
     * @return float retrieved.
     */
    private static float getTypedFloatValue(Context context, int resId) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed. getFloat is meaningful only for a
        // float-typed resource.
        context.getResources().getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }

    /**
     * Retrieve a dimension from the theme, falling back to the given value if not found.
     *
     * @param resourceName to use for the dimension
     * @param fallback     float to use if the dimension is not found
     * @return the dimension
     */
    public static float getDimensionFloat(String resourceName, float fallback) {
        Float remoteDimension = getDimensionFloat(resourceName, true);
        return remoteDimension == null ? fallback : remoteDimension;
    }

    /**
     * Retrieve a dimension from the theme, falling back to an integer resource if not found.
     *
     * @param resourceName   to use for the dimension
     * @param fallbackResId, integer resource used as a fallback if the dimension is not found
     * @return the dimension
     */
    public static int getDimensionIntRes(String resourceName, int fallbackResId) {
        // Resource provided
        return getDimensionInt(resourceName, Controller.getContext().getResources().getInteger(fallbackResId));
    }

    /**
     * Calls the method above to retrieve the dimension.
     *
     * @param res to use to retrieve dimension
     * @return retrieved by the method.
     */
    public static int getDimensionIntRes(int res) {
        // The fallback integer is read first, so a missing resource throws even when the theme
        // defines the name.
        int fallback = Controller.getContext().getResources().getInteger(res);
        String resourceEntryName = getResourceEntryName(res);
        // Resource not provided
        return getDimensionInt(resourceEntryName, fallback);
    }

    /**
     * Tints the drawable with the specified resId colour.
     *
     * @param context to use to retrieve resource.
     * @param image   to be tinted
     * @param colorId to use
     */
    public static void tintDrawableWithColor(Context context, Drawable image, int colorId) {
        int color = getColor(context, colorId);
        ViewUtil.tintDrawableWithColor(image, color);
    }

    /**
     * Retrieve a text style from the theme, given a resource name.
     *
     * @param resourceName  to use to retrieve the style
     * @param fallbackResId integer resource used as a fallback
     * @return the text style value
     */
    public static int getTextStyle(Context context, String resourceName, int fallbackResId) {
        return Theme.getDimensionIntRes(resourceName, fallbackResId);
    }

    /**
     * Get a boolean flag.
     *
     * @param resourceName    the name for the boolean
     * @param defaultResource the default if this is not defined
     */
    public static boolean getThemeBoolean(String resourceName, boolean defaultResource) {
        Boolean value = sThemeBooleanMap.get(resourceName);
        // A boolean missing from the flag rows is also looked for among the string rows, so "yes",
        // "1" or "true" stored as a string theme value still counts.
        if (value == null && !sThemeBooleanMap.containsKey(resourceName)) {

            String stringValue = sThemeStringMap.get(resourceName);
            value = parseBooleanValue(stringValue);

            if (value == null) {
                // This result depends on the caller's defaultResource, so it is not cached. If
                // Reflect returns null, the caller's default is used.
                Boolean resourceValue = Reflect.getResourceBoolean(resourceName, defaultResource);
                return resourceValue == null ? defaultResource : resourceValue;
            }

            sThemeBooleanMap.put(resourceName, value);
        }
        // A cached value is not expected to be null, but if it is, the caller's default is used.
        return value == null ? defaultResource : value;
    }

    private static Boolean parseBooleanValue(String stringValue) {
        Boolean value = null;

        // Only explicit true/false strings are recognised
        if (Util.hasValue(stringValue)) {
            for (String trueStr : BOOL_TRUE_STRINGS) {
                if (stringValue.equalsIgnoreCase(trueStr)) {
                    value = true;
                    break;
                }
            }
            if (value == null) {
                for (String falseStr : BOOL_FALSE_STRINGS) {
                    if (stringValue.equalsIgnoreCase(falseStr)) {
                        value = false;
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Sets the editText underline color.
     *
     * @param editText       to set colour for underline
     * @param activeColor    colour to use if the edittext is active
     * @param inactiveColour colour to use if the edittext is inactive
     */
    public static void setUnderlineColor(final EditText editText, int activeColor, int inactiveColour) {
        // Thicknesses are in raw pixels, not dp.
        final Integer focusedThickness = 4;
        final Integer normalThickness = 2;

        // Active underline
        ShapeDrawable activeUnderline = new ShapeDrawable(new RectShape());
        activeUnderline.getPaint().setColor(activeColor);
        activeUnderline.getPaint().setStyle(Paint.Style.FILL);

        // Inactive underline
        ShapeDrawable inactiveUnderline = new ShapeDrawable(new RectShape());
        inactiveUnderline.getPaint().setColor(inactiveColour);
        inactiveUnderline.getPaint().setStyle(Paint.Style.FILL);

        final LayerDrawable focusedLayer = new LayerDrawable(new Drawable[]{activeUnderline});
        final LayerDrawable normalLayer = new LayerDrawable(new Drawable[]{inactiveUnderline});

        // Keep only a thin line at the bottom of the view, whatever its height
        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = editText.getHeight();
                focusedLayer.setLayerInset(0, 0, height - focusedThickness, 0, 0);
                normalLayer.setLayerInset(0, 0, height - normalThickness, 0, 0);
            }
        });

        StateListDrawable background = new StateListDrawable();
        // The focused state must come before the catch-all empty state, or it would never match.
        background.addState(new int[]{android.R.attr.state_focused}, focusedLayer);
        background.addState(new int[]{}, normalLayer);
        editText.setBackground(background);
    }

    public enum TYPE {
        color,
        dimen,
        font_spec,
        font,
        image,
        size,
        string,
        flag;

        static TYPE fromString(String type) {
            if (!TextUtils.isEmpty(type)) {
                try {
                    // Lower-cases with Locale.US so that locale-specific case rules, such as the
                    // Turkish dotless i, cannot break the match against enum names.
                    return TYPE.valueOf(type.toLowerCase(Locale.US));
                } catch (Exception e) {
                }
                Log.d(TAG, "Unknown theme type " + type);
            }
            return null;
        }
    }

    @Override
    protected void do_hydrate() {
    }

    /**
     * Builder class for obtaining the default without calling android R directly.
     * Usage:
     * Theme.GetDimension.with(context).res(R.string.gabs_textsize_very_large).prefix("type").getDimensionFloat()
     * Theme.GetDimension.with(context).res(R.string.gabs_textsize_large).getDimensionFloat()
     */
    public static class GetDimension {

        Context mContext;
        int mRes;
        ArrayList<String> mResourceNames = new ArrayList<>();
        String mResourcePrefix = "";
        String mResourceSuffix = "";
        private String mResourceEntryName;
        Float mDefaultFloat;

        private GetDimension(Context context) {
            mContext = context;
        }

        public static GetDimension with(Context context) {
            return new GetDimension(context);
        }

        public GetDimension res(int res) {
            mRes = res;
            if (res != 0) {
                mResourceEntryName = getResourceEntryName(mContext, res);
                mResourceNames.add(mResourceEntryName);
            }
            return this;
        }

        public GetDimension prefix(String prefix) {
            mResourcePrefix = prefix;
            return this;
        }

        public GetDimension suffix(String suffix) {
            mResourceSuffix = suffix;
            return this;
        }

        public Float getDimensionFloat() {
            Float result = null;
            for (String resourceName : mResourceNames) {
                if (!TextUtils.isEmpty(mResourcePrefix) || !TextUtils.isEmpty(mResourceSuffix)) {
                    result = Theme.getDimensionFloat(mResourcePrefix + resourceName + mResourceSuffix, true);
                }
                if (result == null) {
                    // With a resource id, no resource fallback happens here, so the explicit
                    // default and mRes, read as a dimension in pixels, decide below. With no id,
                    // Reflect may supply the value.
                    result = Theme.getDimensionFloat(resourceName, mRes == 0);
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null) {
                // Defaults
                if (mDefaultFloat != null) {
                    result = mDefaultFloat;
                }
            }
            if (result == null && mRes != 0) {
                result = mContext.getResources().getDimension(mRes);
            }
            return result;
        }

        public Integer getDimensionInt() {
            Integer result = null;
            for (String resourceName : mResourceNames) {
                if (!TextUtils.isEmpty(mResourcePrefix) || !TextUtils.isEmpty(mResourceSuffix)) {
                    result = Theme.getDimensionInt(mResourcePrefix + resourceName + mResourceSuffix, true);
                }
                if (result == null) {
                    Float floatResult = Theme.getDimensionFloat(resourceName, mRes == 0);
                    if (floatResult != null) {
                        // The float is truncated toward zero, so 12.9 becomes 12. The prefixed
                        // lookup uses the int map, while the plain name uses the float map.
                        result = (int) floatResult.floatValue();
                    }
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null && mRes != 0) {
                // The fallback reads mRes as an integer resource, unlike getDimensionFloat, which
                // reads it as a dimension.
                result = mContext.getResources().getInteger(mRes);
            }

            return result;
        }

        public Float getDimensionSp() {
            Float result = null;
            for (String resourceName : mResourceNames) {
                if (!TextUtils.isEmpty(mResourcePrefix) || !TextUtils.isEmpty(mResourceSuffix)) {
                    result = Theme.getDimensionFloat(mResourcePrefix + resourceName + mResourceSuffix, true);
                }
                if (result == null) {
                    result = Theme.getDimensionFloat(resourceName, mRes == 0);
                }
                if (result != null) {
                    break;
                }
            }
            if (result == null) {
                // Defaults
                if (mDefaultFloat != null) {
                    result = mDefaultFloat;
                }
            }
            if (result == null && mRes != 0) {
                result = Util.pixelsToSp(mContext.getResources().getDimensionPixelSize(mRes));
            }
            return result;
        }

        public int getDimensionPixels() {
            Float dimension = getDimensionFloat();
            // Throws NullPointerException when no theme value, default or resource is found, for
            // example with no res() call.
            return dimension.intValue();
        }
    }

    public static class GetColor {

        Context mContext;
        int mDefaultRes;
        ArrayList<String> mResourceNames = new ArrayList<>();
        String mResourcePrefix = "";
        String mResourceSuffix = "";

        private GetColor(Context context) {
            mContext = context;
        }

        /**
         * Return a GetColor instance.
         *
         * @param context the context
         * @return a new GetColor
         */
        public static GetColor with(Context context) {
            return new GetColor(context);
        }

        public GetColor res(int res) {
            mDefaultRes = res;
            // Unlike GetDimension.res, res(0) still adds an entry name, and resolving id 0 may
            // throw.
            mResourceNames.add(getResourceEntryName(res));
            return this;
        }

        public GetColor prefix(String prefix) {
            mResourcePrefix = prefix;
            return this;
        }

        public GetColor suffix(String suffix) {
            mResourceSuffix = suffix;
            return this;
        }

        /**
         * Return the color.
         *
         * @return the color, or null if none was found
         */
        public Integer getColor() {
            Integer result = getColorFromTheme();
            if (result == null) {
                result = Reflect.getResourceColor(mContext, mDefaultRes);
            }
            return result;
        }

        /**
         * Return a non-null color.
         *
         * @return the color
         */
        public int requireColor() {
            // Checked before the theme lookup, so the call fails even if the theme would have
            // supplied a color.
            if (mDefaultRes == 0) {
                throw new IllegalStateException("No default color resource provided");
            }
            Integer result = getColorFromTheme();
            if (result == null) {
                result = mContext.getColor(mDefaultRes);
            }
            return result;
        }

        private Integer getColorFromTheme() {
            Integer result = null;
            for (String resourceName : mResourceNames) {
                if (!TextUtils.isEmpty(mResourcePrefix) || !TextUtils.isEmpty(mResourceSuffix)) {
                    result = Theme.getColor(mContext, mResourcePrefix + resourceName + mResourceSuffix, true);
                }
                if (result == null) {
                    result = Theme.getColor(mContext, resourceName, mDefaultRes == 0);
                }
                if (result != null) {
                    break;
                }
            }
            return result;
        }

    }

    /**
     * Return a drawable.
     */
    public static class DrawableBuilder {

        private String mResourceEntryName;
        private String mResourcePrefix = "";
        private String mResourceSuffix = "";
        private int mResId;
        private ArrayList<String> mResourceNames = new ArrayList<>();
        private Context mContext;
        private int mColorTint;

        private DrawableBuilder(Context context) {
            mContext = context;
        }

        /**
         * Obtain a drawable instance.
         *
         * @param context the context
         * @return DrawableBuilder instance
         */
        public static DrawableBuilder with(Context context) {
            return new DrawableBuilder(context);
        }

        /**
         * Return the builder with a given name.
         *
         * @param name the resource name
         * @return DrawableBuilder instance
         */
        public static DrawableBuilder with(String name) {
            DrawableBuilder drawableBuilder = new DrawableBuilder(Controller.getContext());
            drawableBuilder.name(name);
            return drawableBuilder;
        }

        /**
         * Obtain a DrawableBuilder with a given resource.
         *
         * @param res the resource id
         * @return DrawableBuilder instance
         */
        public static DrawableBuilder with(int res) {
            DrawableBuilder drawableBuilder = new DrawableBuilder(Controller.getContext());
            drawableBuilder.res(res);
            return drawableBuilder;
        }

        public DrawableBuilder res(int res) {
            mResId = res;
            if (res != 0) {
                mResourceEntryName = getResourceEntryName(res);
                mResourceNames.add(mResourceEntryName);
            }
            return this;
        }

        /**
         * Add a specific name for a resource.
         *
         * @param name to be added to the resources
         * @return this builder
         */
        public DrawableBuilder name(String name) {
            mResourceNames.add(name);
            return this;
        }

        public DrawableBuilder prefix(String prefix) {
            mResourcePrefix = prefix;
            return this;
        }

        public DrawableBuilder suffix(String suffix) {
            mResourceSuffix = suffix;
            return this;
        }

        public DrawableBuilder tint(int colorResId) {
            mColorTint = colorResId;
            return this;
        }

        public Drawable build() {
            Drawable result = null;
            if (mContext == null) {
                mContext = Controller.getContext();
            }
            String type = null;
            if (mResId != 0) {
                type = getResourceTypeName(mContext, mResId);
            }

            for (String resourceName : mResourceNames) {
                if (mResourcePrefix == null) {
                    mResourcePrefix = "";
                }
                if (mResourceSuffix == null) {
                    mResourceSuffix = "";
                }
                result = getDrawable(mResourcePrefix + resourceName + mResourceSuffix, true);
                if (result == null) {
                    // The app resources are consulted only for color-typed ids or names added
                    // without a resource id. For a drawable id, the direct AppCompat load below is
                    // used instead.
                    result = getDrawable(resourceName, TextUtils.equals(type, "color") || mResourceEntryName == null);
                }
                if (result != null) {
                    break;
                }
            }
            // Only drawable and color resource types are resolved directly. Any other type leaves
            // the result null.
            if (result == null && mResId != 0) {
                // Get it directly from resources
                if (TextUtils.equals(type, "drawable")) {
                    result = AppCompatResources.getDrawable(mContext, mResId);
                } else if (TextUtils.equals(type, "color")) {
                    Integer color = Reflect.getResourceColor(mContext, mResId);
                    if (color != null) {
                        result = new ColorDrawable(color);
                    }
                }
            }

            // mColorTint is a color resource id, resolved through the theme before setTint.
            // mutate() keeps the tint from spreading to other users of the same drawable state.
            if (result != null && mColorTint != 0) {
                Drawable tintedDrawable = DrawableCompat.wrap(result);
                DrawableCompat.setTint(tintedDrawable.mutate(), Theme.getColor(mContext, mColorTint));
                return tintedDrawable;
            }
            return result;
        }
    }

}
