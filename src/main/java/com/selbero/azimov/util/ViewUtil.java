package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import java.util.regex.Pattern;

/**
 * View helpers of the lists.
 */
public final class ViewUtil {

    public enum PLACEHOLDER_TYPE {
        EVENT, SPEAKER, EXHIBITOR, INDEX, VENUE, ATTENDEE, GENERIC
    }

    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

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

    /** Tints the drawable (in place) with the color. */
    public static void tintDrawableWithColor(Drawable image, int color) {
        if (image != null) {
            image.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /**
     * Shows a description: HTML (with its links clickable) when it has tags, else the plain text.
     */
    public static void setDescriptionText(String text, TextView textView) {
        if (textView == null) return;
        if (text != null && HTML_TAG.matcher(text).find()) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(text);
        }
    }

    /**
     * A section header row of a list.
     */
    public static class MakeSectionHeaderItem {
        private final Context mContext;
        private final String mTitle;
        private int mSidePadding;
        private String mPrefix = "";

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

        /** Prefix of the theme names the header's colors are read from ("details_" on details screens). */
        public MakeSectionHeaderItem prefix(String prefix) {
            mPrefix = prefix == null ? "" : prefix;
            return this;
        }

        public View getView() {
            TextView view = new TextView(mContext);
            view.setText(mTitle);
            view.setPadding(mSidePadding, mSidePadding / 2, mSidePadding, mSidePadding / 2);
            final Integer background = Theme.getColor(mContext, mPrefix + "header_bg", true);
            if (background != null) {
                view.setBackgroundColor(background);
            }
            return view;
        }
    }

    /**
     * A one-line row of a list: a title with a thumbnail on its left (loaded from a URL, else the
     * default picture; none when neither is set) and a click listener.
     */
    public static class MakeRowItem {
        private final Context mContext;
        private final String mTitle;
        private String mThumbnailUrl;
        private Drawable mThumbnailDefault;
        private int mThumbnailDefaultRes;
        private View.OnClickListener mOnClickListener;

        private MakeRowItem(Context context, String title) {
            mContext = context;
            mTitle = title;
        }

        public static MakeRowItem with(Context context, String title) {
            return new MakeRowItem(context, title);
        }

        public MakeRowItem setThumbnailUrl(String url) {
            mThumbnailUrl = url;
            return this;
        }

        public MakeRowItem setThumbnailDefault(Drawable thumbnail) {
            mThumbnailDefault = thumbnail;
            return this;
        }

        public MakeRowItem setThumbnailDefault(int thumbnailRes) {
            mThumbnailDefaultRes = thumbnailRes;
            return this;
        }

        public MakeRowItem setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        public View getView() {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.row_1line, null, false);
            final TextView title = view.findViewById(R.id.title);
            title.setText(mTitle);
            final ImageView thumbnail = view.findViewById(R.id.thumbnail);
            if (!TextUtils.isEmpty(mThumbnailUrl)) {
                final ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.with(thumbnail, mThumbnailUrl);
                if (mThumbnailDefault != null) populate.placeholder(mThumbnailDefault);
                else populate.placeholder(mThumbnailDefaultRes);
                populate.run();
            } else if (mThumbnailDefault != null) {
                thumbnail.setImageDrawable(mThumbnailDefault);
            } else if (mThumbnailDefaultRes != 0) {
                thumbnail.setImageResource(mThumbnailDefaultRes);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
            if (mOnClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
            return view;
        }
    }
}
