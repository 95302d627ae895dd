package com.selbero.azimov.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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

    /** The bitmap as a drawable of the context's resources. */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The larger side of the screen, in pixels. */
    public static int getScreenMaxSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** The picture of the file, scaled down by powers of two until its larger side fits maxSize. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize && maxSize > 0) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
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
