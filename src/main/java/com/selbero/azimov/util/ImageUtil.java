package com.selbero.azimov.util;

import android.content.Context;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

    /** The picture of the file, scaled down to about the screen's size. */
    public static Bitmap decodeBitmapAtScreenSize(File file) {
        return decodeSampledBitmapFromResource(file.getPath(), getScreenMaxSize());
    }

    /** The picture behind the content URI (e.g. one picked in the gallery), scaled down to about the screen's size; null if it cannot be read. */
    public static Bitmap decodeBitmapAtScreenSize(Uri uri) {
        ContentResolver resolver = Controller.getContext().getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int maxSize = getScreenMaxSize();
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > maxSize && maxSize > 0) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** The file path of a gallery picture's URI, null when the gallery gives none. */
    public static String getGalleryPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = Controller.getContext().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = index == -1 ? null : cursor.getString(index);
                return path != null && new File(path).canRead() ? path : null;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /** Saves the picture as a JPEG file in the app's cache and gives its path; null if it cannot be saved. */
    public static String saveBitmapToPath(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(Controller.getContext().getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The middle square of the picture, with rounded corners. */
    public static Bitmap squareImageWithRoundCorners(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 10f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        return output;
    }

    private static final LruCache<String, Bitmap> BLURRED = new LruCache<>(4);

    /**
     * The picture blurred by the radius (in pixels): scaled down by the radius and back up with
     * filtering. The result is kept by the picture's URL, so the same picture is blurred once.
     */
    public static Bitmap fastBlur(Context context, Bitmap bitmap, String url, Integer radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int r = radius == null || radius < 1 ? 1 : radius;
        String key = url + "#" + r;
        Bitmap blurred = BLURRED.get(key);
        if (blurred == null || blurred.isRecycled()) {
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / r),
                    Math.max(1, bitmap.getHeight() / r), true);
            blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
            BLURRED.put(key, blurred);
        }
        return blurred;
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
