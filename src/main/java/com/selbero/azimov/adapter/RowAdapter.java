package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.view.ViewHolder;

/**
 * Base of the object list adapters: each row is inflated from the subclass's layout with a
 * ViewHolder in its tag (R.id.tag_view_holder_id), the list line background, and the row's
 * object serial as its tag for the click listener.
 */
public abstract class RowAdapter extends CursorAdapter {

    protected FragmentActivity mActivity;
    protected final Context mContext;
    protected View.OnClickListener mItemClickListener;
    /** Side margin (px) of the rows and their section headers. */
    protected int mSideMargin;
    /** The list is shown inside a details screen: its headers take the "details_" theme colors. */
    protected boolean mUseDetailsTheme;
    /** The event's theme is dark: widgets made in code take the app theme's colors. */
    protected boolean mIsDarkTheme;

    protected RowAdapter(Context context, Cursor cursor, View.OnClickListener itemClickListener) {
        super(context, cursor, 0);
        mContext = context;
        mSideMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_medium);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
        mItemClickListener = itemClickListener;
        mIsDarkTheme = Theme.getThemeBoolean("dark_theme", false);
    }

    protected abstract int getLayoutResId(Cursor cursor);

    /** Whether the rows are shown for editing; lists that edit their rows say so. */
    protected boolean isEditMode() {
        return false;
    }

    /** The row's ViewHolder (set when the row was made). */
    protected ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag(R.id.tag_view_holder_id);
    }

    /** The row's content layout (R.id.content_layout), null if the row has none. */
    protected View getContentLayout(View view) {
        return view.findViewById(R.id.content_layout);
    }

    /** Colors a row's title text in the theme's row title color. */
    protected void setTitleTextColor(TextView textView, Context context) {
        textView.setTextColor(Theme.getColor(context, R.color.row_title_textColor));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(getLayoutResId(cursor), parent, false);
        view.setTag(R.id.tag_view_holder_id, new ViewHolder(view));
        final Drawable background = getBackgroundDrawable(context);
        if (background != null) {
            view.setBackground(background);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        setOnClickListener(view, mItemClickListener);
    }

    /** The row's object serial, read back by the click listeners. */
    protected void setViewTag(View view, long serial) {
        view.setTag(serial);
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder_id);
        if (holder != null) {
            holder.setId((int) serial);
        }
    }

    /** The row's object serial from its tag (see setViewTag), -1 when it has none. */
    protected long getSerialFromViewTag(View view) {
        final Object tag = view.getTag();
        return tag instanceof Long ? (Long) tag : -1;
    }

    /** Sets the text of a row's text view, when the row has that view. */
    protected void populateTextView(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** Sets the text, its color (when given) and the icon at its start of a row's text view. */
    protected void populateTextView(TextView textView, String text, Integer color, Drawable startDrawable) {
        if (textView != null) {
            textView.setText(text);
            if (color != null) {
                textView.setTextColor(color);
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, null, null, null);
        }
    }

    /** Shows or hides (gone) a row's view, when the row has that view. */
    protected void populateVisibleView(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Fills a row's image view from the URL, or with the placeholder while loading / without URL. */
    protected void populateImageView(String url, ImageView imageView, Drawable placeholder) {
        if (imageView != null) {
            ImageUtil.PopulateImageView.with(imageView, url).placeholder(placeholder).run();
        }
    }

    /** Sets the background of a row's view, when the row has that view. */
    protected void populateBackgroundView(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    protected void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setClickable(listener != null);
    }

    protected Drawable getBackgroundDrawable(Context context) {
        return Theme.getDrawableSelector("list_line", true);
    }

    /** The column the fast-scroll letters come from; -1 for none. */
    protected int getAlphabetIndexColumn(Cursor cursor) {
        return -1;
    }

    /**
     * Shows the list's header above the first row (the row's R.id.header view), when there is one.
     */
    protected void displayDefaultHeader(Context context, View view, Cursor cursor, String header) {
        final View headerView = view.findViewById(R.id.header);
        if (headerView instanceof TextView) {
            final boolean show = header != null && cursor.isFirst();
            headerView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                ((TextView) headerView).setText(header);
            }
        }
    }
}
