package com.selbero.azimov.util;

import android.content.Context;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Styles the tab strips from the event's theme: colors sliding_tab_bg, sliding_tab_text_color and
 * sliding_tab_indicator_color, each looked up first with the screen's prefix (e.g.
 * "details_sliding_tab_bg").
 */
public final class PagerStripUtil {

    private PagerStripUtil() {
    }

    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip) {
        stylePagerSlidingStrip(strip, "");
    }

    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip, String prefix) {
        Context context = strip.getContext();
        Integer background = getColor(context, prefix, "sliding_tab_bg");
        if (background != null) {
            strip.setBackgroundColor(background);
        }
        Integer textColor = getColor(context, prefix, "sliding_tab_text_color");
        if (textColor != null) {
            strip.setTextColor(textColor);
        }
        Integer indicatorColor = getColor(context, prefix, "sliding_tab_indicator_color");
        if (indicatorColor != null) {
            strip.setIndicatorColor(indicatorColor);
        }
    }

    private static Integer getColor(Context context, String prefix, String name) {
        Integer color = Theme.getColor(context, prefix + name, false);
        return color != null ? color : Theme.getColor(context, name, false);
    }
}
