package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;

/**
 * View helpers of the lists.
 */
public final class ViewUtil {

    public enum PLACEHOLDER_TYPE {
        EVENT, SPEAKER, EXHIBITOR, INDEX, VENUE, GENERIC
    }

    private ViewUtil() {
    }

    /** Shows the string resource in the text view. */
    public static void setTvTextRes(TextView textView, int stringResId, Context context) {
        textView.setText(context.getString(stringResId));
    }

    /** Gives the view an id of its own (views made in code, e.g. the buttons of a radio group). */
    public static void setId(View view) {
        view.setId(View.generateViewId());
    }

    /**
     * Shows an object's description in the row's R.id.descriptionText, cut to maxLines (0 for no
     * limit); a tap on the row shows it whole, and another cuts it again.
     */
    public static void populateDescriptionShowMoreView(View view, String description, int maxLines, DataObject dataObject) {
        final TextView textView = view.findViewById(R.id.descriptionText);
        textView.setText(description);
        if (maxLines <= 0) {
            return;
        }
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        view.setOnClickListener(v -> {
            boolean collapsed = textView.getMaxLines() == maxLines;
            textView.setMaxLines(collapsed ? Integer.MAX_VALUE : maxLines);
        });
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
