/*
 * Resolves resources by their name string through Resources.getIdentifier, so a name taken from
 * configuration picks the value at run time. Most lookups go through getResourceId with the app
 * context from Controller and answer null, 0 or a given default when the name is unknown; the
 * color and drawable lookups take the caller's context instead. The view helpers set backgrounds
 * and measure seek bar thumbs.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

/**
 * Looks the app's resources up by name (theme keys and settings name resources rather than
 * referring to R fields).
 */
public final class Reflect {

    private Reflect() {
    }

    /** The id of the resource of that type and name, 0 when the app has none. */
    public static int getResourceId(String type, String name) {
        Context context = Controller.getContext();
        // No context, or a null or empty name, gives 0 without a lookup, the same as an unknown
        // name.
        if (context == null || name == null || name.isEmpty()) return 0;
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Nullable
    public static String getResourceString(String name) {
        int id = getResourceId("string", name);
        return id == 0 ? null : Controller.getContext().getString(id);
    }

    @Nullable
    public static Integer getResourceInt(String name) {
        int id = getResourceId("integer", name);
        // An integer resource wins; otherwise a dimen of that name is converted to whole pixels
        // for the current display, and null follows when neither exists.
        if (id != 0) return Controller.getContext().getResources().getInteger(id);
        id = getResourceId("dimen", name);
        return id == 0 ? null : Controller.getContext().getResources().getDimensionPixelSize(id);
    }

    @Nullable
    public static Float getResourceFloat(String name) {
        int id = getResourceId("dimen", name);
        if (id == 0) return null;
        Resources res = Controller.getContext().getResources();
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        // A dimen stored as a plain float comes back as it is; any other dimen is converted to
        // pixels, e.g. 8dp on a screen of density 2 gives 16.0.
        return value.type == TypedValue.TYPE_FLOAT ? value.getFloat() : res.getDimension(id);
    }

    public static boolean getResourceBoolean(String name, boolean defaultValue) {
        int id = getResourceId("bool", name);
        return id == 0 ? defaultValue : Controller.getContext().getResources().getBoolean(id);
    }

    @Nullable
    public static Integer getResourceColor(Context context, String name) {
        if (name == null || name.isEmpty()) return null;
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        // The id overload below also answers null for a color that cannot be loaded.
        return id == 0 ? null : getResourceColor(context, id);
    }

    @Nullable
    public static Integer getResourceColor(Context context, int resId) {
        if (resId == 0) return null;
        try {
            return ContextCompat.getColor(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Nullable
    public static Drawable getResourceDrawable(Context context, String name) {
        if (name == null || name.isEmpty()) return null;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : AppCompatResources.getDrawable(context, id);
    }

    public static void setViewBackgroundDrawable(View view, @Nullable Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Sets the background; with keepPadding the view keeps its padding (a background with padding
     * of its own would replace it).
     */
    public static void setViewBackgroundDrawable(View view, @Nullable Drawable drawable, boolean keepPadding) {
        if (keepPadding) {
            // The four values must be read before the background changes, then restored in the
            // same order: left, top, right, bottom.
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackground(drawable);
            view.setPadding(left, top, right, bottom);
        } else {
            view.setBackground(drawable);
        }
    }

    /** Width in pixels of the seek bar's thumb (0 without one). */
    public static int getSeekBarThumbSize(Context context, SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        // getIntrinsicWidth is -1 for a drawable with no intrinsic size, so that value can also
        // come back.
        return thumb == null ? 0 : thumb.getIntrinsicWidth();
    }
}
