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
import com.selbero.azimov.R;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.ThreadManager;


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
        private boolean mResizeToPlaceholder;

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

        /** Loads the picture at the placeholder's size. */
        public PopulateImageView resizeToPlaceholder() {
            mResizeToPlaceholder = true;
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
            if (mResizeToPlaceholder && mPlaceholder != null
                    && mPlaceholder.getIntrinsicWidth() > 0 && mPlaceholder.getIntrinsicHeight() > 0) {
                request = request.override(mPlaceholder.getIntrinsicWidth(), mPlaceholder.getIntrinsicHeight());
            }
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
        private int mMaxSize;

        private LoadBitmapFromUrl(String url, FileCache.ListenerBitmap listener) {
            mUrl = url;
            mListener = listener;
        }

        public static LoadBitmapFromUrl with(String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(url, listener);
        }

        /** Decodes the picture no larger than needed for a view of that size (the screen when 0). */
        public LoadBitmapFromUrl maxSize(int width, int height) {
            mMaxSize = Math.max(width, height);
            return this;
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
            Bitmap bitmap = file == null ? null : decodeSampledBitmapFromResource(file.getPath(), mMaxSize > 0 ? mMaxSize : getScreenMaxSize());
            if (mListener != null) {
                mListener.resourceLoaded(mUrl, bitmap, cached);
            }
        }
    }
}
