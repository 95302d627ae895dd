package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;

/**
 * View helpers of the lists.
 */
public final class ViewUtil {

    public enum PLACEHOLDER_TYPE {
        EVENT, SPEAKER, EXHIBITOR, INDEX, VENUE, GENERIC
    }

    private ViewUtil() {
    }

    /** Shows the text in the view, or hides the view when there is no text. */
    public static void setTvText(TextView textView, String text) {
        if (textView == null) return;
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * A list header of two lines: the title and, under it, the subtitle (left out when null).
     */
    public static View makeListHeaderItem2Lines(Context context, String title, String subtitle) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_2lines, null, false);
        view.findViewById(R.id.thumbnail).setVisibility(View.GONE);
        setTvText((TextView) view.findViewById(R.id.title), title);
        setTvText((TextView) view.findViewById(R.id.subtitle), subtitle);
        return view;
    }

    /** The color of "#RRGGBB" (or "RRGGBB"), null when it is not one. */
    public static Integer parseHexColor(String hex) {
        if (hex == null || hex.trim().isEmpty()) return null;
        String value = hex.trim();
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The picture a row shows while (or when) it has none of its own. */
    public static Drawable getPlaceholderDrawable(Context context, PLACEHOLDER_TYPE type) {
        return new ColorDrawable(ContextCompat.getColor(context, R.color.core_menu_section_background));
    }

    /**
     * A section header row of a list.
     */
    public static class MakeSectionHeaderItem {
        private final Context mContext;
        private final String mTitle;
        private int mSidePadding;

        private MakeSectionHeaderItem(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        public static MakeSectionHeaderItem with(Context context, String title) {
            return new MakeSectionHeaderItem(context, title);
        }

        public MakeSectionHeaderItem sidePadding(int padding) {
            mSidePadding = padding;
            return this;
        }

        public View getView() {
            TextView view = new TextView(mContext);
            view.setText(mTitle);
            view.setPadding(mSidePadding, mSidePadding / 2, mSidePadding, mSidePadding / 2);
            return view;
        }
    }
}
