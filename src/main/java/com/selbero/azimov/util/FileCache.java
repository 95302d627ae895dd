package com.selbero.azimov.util;

import android.graphics.Bitmap;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloaded files (theme pictures, documents) kept in the app's cache folder by URL.
 */
public final class FileCache {

    /** Told when a file is there (or failed: file null, error set). */
    public interface Listener {
        void resourceLoaded(String url, File file, String error, boolean fromNetwork);
    }

    /** Told when a picture is there (error true when it failed). */
    public interface ListenerBitmap {
        void resourceLoaded(String url, Bitmap bitmap, boolean error);
    }

    private static FileCache sInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized FileCache getInstance() {
        if (sInstance == null) sInstance = new FileCache();
        return sInstance;
    }

    private File folder() {
        File folder = new File(Controller.getContext().getCacheDir(), "files");
        folder.mkdirs();
        return folder;
    }

    private File fileFor(String url) {
        return new File(folder(), Integer.toHexString(url.hashCode()));
    }

    /** The cached file of the URL, null when it was not downloaded yet. */
    public File getFileCached(String url) {
        if (url == null) return null;
        File file = fileFor(url);
        return file.exists() ? file : null;
    }

    /** The file of the URL, downloaded now when it is not cached; null when it cannot be had. */
    public File getFileSynchronous(String url) {
        File cached = getFileCached(url);
        if (cached != null || url == null) return cached;
        File file = fileFor(url);
        File temp = new File(file.getPath() + ".tmp");
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) return null;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            return temp.renameTo(file) ? file : null;
        } catch (Exception e) {
            temp.delete();
            return null;
        }
    }

    public void emptyCaches() {
        FileUtil.delete(folder());
    }
}
