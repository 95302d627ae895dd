package com.selbero.azimov.util;

import android.content.Context;
import android.content.Intent;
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
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ThreadManager;

import java.io.File;
import java.io.IOException;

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
     * Writes the picture as a JPEG to a new file in the app's cache folder ("photos/"), for an
     * upload; its path, or null when it could not be written.
     */
    public static String saveBitmapToPath(Bitmap bitmap) {
        File dir = new File(Model.getAppCacheFolder(Controller.getContext()), "photos/");
        try {
            dir.mkdirs();
            File file = File.createTempFile("photo_", ".jpg", dir);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getPath();
        } catch (IOException e) {
            Log.w("ImageUtil", "saveBitmapToPath", e);
            return null;
        }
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

    /** Drops the pictures held in memory (Glide's memory cache), e.g. after a logout. */
    public static void clearMemoryCache() {
        Util.runOnUiThread(() -> Glide.get(Controller.getContext()).clearMemory());
    }

    /**
     * What {@link #openCameraIntent} made: the camera intent and the file it writes the photo to,
     * or (both null) the message saying why there is none.
     */
    public static class OpenCameraResult {
        public final Intent intent;
        public final File tempFile;
        public final String errorMessage;

        OpenCameraResult(Intent intent, File tempFile, String errorMessage) {
            this.intent = intent;
            this.tempFile = tempFile;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * An intent asking the camera app for a photo, written to a new file in the given folder of
     * the app's cache folder (where the app's FileProvider shares files from).
     */
    public static OpenCameraResult openCameraIntent(Context context, String folder) {
        File dir = new File(Model.getAppCacheFolder(context), folder);
        try {
            dir.mkdirs();
            File file = File.createTempFile("photo_", ".jpg", dir);
            Intent intent = Util.createCameraIntent(context, file);
            if (intent != null) {
                return new OpenCameraResult(intent, file, null);
            }
            file.delete();
        } catch (IOException e) {
            Log.w("ImageUtil", "openCameraIntent", e);
        }
        return new OpenCameraResult(null, null, context.getString(R.string.error_message_camera_photo));
    }

    /**
     * Loads the picture of a URL through the {@link FileCache}: a cached picture is given at once
     * (third argument true), one to download is fetched on the network thread and given from
     * there (false); a failed one is given as null.
     */
    public static class LoadBitmapFromUrl {
        private final String mUrl;
        private final FileCache.ListenerBitmap mListener;

        private LoadBitmapFromUrl(String url, FileCache.ListenerBitmap listener) {
            mUrl = url;
            mListener = listener;
        }

        public static LoadBitmapFromUrl with(String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(url, listener);
        }

        public void run() {
            File cached = FileCache.getInstance().getFileCached(mUrl);
            if (cached != null) {
                deliver(cached, true);
            } else {
                ThreadManager.network().run(() -> deliver(FileCache.getInstance().getFileSynchronous(mUrl), false));
            }
        }

        private void deliver(File file, boolean cached) {
            Bitmap bitmap = file == null ? null : decodeSampledBitmapFromResource(file.getPath(), getScreenMaxSize());
            if (mListener != null) {
                mListener.resourceLoaded(mUrl, bitmap, cached);
            }
        }
    }
}
