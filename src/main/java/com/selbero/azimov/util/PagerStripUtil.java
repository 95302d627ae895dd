package com.selbero.azimov.util;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Gives a tab strip the theme's tab colors (background, indicator, text).
 */
public class PagerStripUtil {

    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip) {
        stylePagerSlidingStrip(strip, "");
    }

    /**
     * @param prefix theme names are looked up with this prefix first (for example "details_"),
     *               then without it
     */
    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip, String prefix) {
        if (strip == null) {
            return;
        }
        final Context context = strip.getContext();
        strip.setBackgroundColor(getColor(context, prefix, R.color.sliding_tab_background_color));
        strip.setIndicatorColor(getColor(context, prefix, R.color.sliding_tab_indicator_color));
        strip.setTextColor(getColor(context, prefix, R.color.sliding_tab_textColor));
    }

    private static int getColor(Context context, String prefix, int colorRes) {
        final Integer color = Theme.getColor(context, prefix + Theme.getResourceEntryName(context, colorRes), false);
        return color != null ? color : Theme.getColor(context, colorRes);
    }
}
