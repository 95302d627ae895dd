package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Image helpers.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Fills an ImageView from a URL (with Glide), showing the placeholder meanwhile and when the URL
     * is empty.
     */
    public static class PopulateImageView {
        private final ImageView mImageView;
        private final String mUrl;
        private Drawable mPlaceholder;
        private int mPlaceholderRes;

        private PopulateImageView(ImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        public static PopulateImageView with(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public PopulateImageView placeholder(Drawable placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        public PopulateImageView placeholder(@DrawableRes int placeholder) {
            mPlaceholderRes = placeholder;
            return this;
        }

        public void run() {
            if (mImageView == null) return;
            if (TextUtils.isEmpty(mUrl)) {
                if (mPlaceholder != null) mImageView.setImageDrawable(mPlaceholder);
                else if (mPlaceholderRes != 0) mImageView.setImageResource(mPlaceholderRes);
                return;
            }
            RequestBuilder<Drawable> request = Glide.with(mImageView).load(mUrl);
            if (mPlaceholder != null) request = request.placeholder(mPlaceholder);
            else if (mPlaceholderRes != 0) request = request.placeholder(mPlaceholderRes);
            request.into(mImageView);
        }
    }
}
