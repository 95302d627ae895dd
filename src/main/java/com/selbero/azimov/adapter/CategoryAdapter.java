/*
 * Binds each category cursor row to a one-line row. newView inflates the layout, and bindView
 * fills it: the title from column 2, and the tag from column 0 as a boxed Long so the shared click
 * listener can tell which category was tapped. The thumbnail from column 3 is shown only when the
 * config allows row thumbnails and the picture URL is non-empty.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

/**
 * The rows of a category list (columns: _id, count, name, picture_url, sort order): the
 * category's name and picture; the row's tag is its serial for the click listener.
 */
public class CategoryAdapter extends CursorAdapter {

    private final View.OnClickListener mOnClickListener;

    public CategoryAdapter(Context context, Cursor cursor, View.OnClickListener onClickListener, String tableName) {
        // Flags 0: the adapter neither requeries nor registers a content observer, so new data
        // arrives only through a new cursor.
        super(context, cursor, 0);
        mOnClickListener = onClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_1line, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        view.setTag(cursor.getLong(0));
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(2));
        final ImageView thumbnail = view.findViewById(R.id.thumbnail);
        final String picture = cursor.getString(3);
        if (CONFIG.showCategoryRowThumbnail() && picture != null && !picture.isEmpty()) {
            thumbnail.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView.with(thumbnail, picture).run();
        } else {
            thumbnail.setVisibility(View.GONE);
        }
        view.setOnClickListener(mOnClickListener);
    }
}
