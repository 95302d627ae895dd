package com.selbero.azimov.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;

/**
 * Loads list row thumbnails: a row asks for its picture while it is bound and the picture is
 * loaded then; a recycled row that is bound again for another object gets its new picture
 * (the image view is tagged with the row id it was asked for).
 */
public class DeferredPopulateThumbnailAdapter {

    private boolean mRecycled;

    /** The row's view as the list passed it (null for a new row). */
    public void onGetView(View convertView) {
        mRecycled = convertView != null;
    }

    public void onNewView() {
        mRecycled = false;
    }

    public void onBindView() {
    }

    public void deferThumbnail(int id, ImageView imageView, String url, Drawable placeholder) {
        final Object shown = imageView.getTag(R.id.tag_thumbnail_row);
        if (mRecycled && shown instanceof Integer && (Integer) shown == id) {
            return;
        }
        imageView.setTag(R.id.tag_thumbnail_row, id);
        ImageUtil.PopulateImageView.with(imageView, url).placeholder(placeholder).run();
    }
}
