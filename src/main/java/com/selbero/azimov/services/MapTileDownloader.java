/*
 * A process-wide singleton keeps two URL sets, waiting-or-downloading and unzipping, guarded by
 * its own monitor. download puts a URL in the first set; a single-thread executor fetches the zip
 * into the cache folder, moves the URL to the second set, unpacks into a .part folder, renames
 * that into place and clears both sets in a finally. Listeners sit in a copy-on-write list read
 * without the lock, so they can be added or removed while callbacks run.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.Places_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a map region's tile overlay (a zip of z/x/y.png tiles at the region's tiles_url) and
 * unzips it into the app folder, one overlay at a time, reporting progress to its listeners. When an
 * overlay is installed it posts {@link Places_F.OnMapRefresh} so the map shows it.
 */
public class MapTileDownloader {

    private static final String TAG = MapTileDownloader.class.getSimpleName();

    private static MapTileDownloader sInstance;

    /** Progress of the overlay downloads; callbacks come from the download thread. */
    public interface MapOverlayDownloadListener {
        void onDownloadProgress(String overlayUrl, int percentage);

        void onUnzipProgress(String overlayUrl, int percentage);

        void onUpdate(int pendingDownloadsCount, int pendingUnzipsCount);
    }

    private final CopyOnWriteArrayList<MapOverlayDownloadListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this instance's monitor, which isOverlayBeingDownloaded also takes; a URL is in
     * at most one of the two sets at a time.
     */
    private final Set<String> mPendingDownloads = new LinkedHashSet<>();
    private final Set<String> mPendingUnzips = new LinkedHashSet<>();
    /**
     * One thread means overlays are handled strictly one after another, in the order download
     * queued them.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized MapTileDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new MapTileDownloader();
        }
        return sInstance;
    }

    public void addListener(MapOverlayDownloadListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(MapOverlayDownloadListener listener) {
        mListeners.remove(listener);
    }

    /** Whether the overlay is waiting for, or in, its download or unzip. */
    public static boolean isOverlayBeingDownloaded(@Nullable String overlayUrl) {
        if (overlayUrl == null) {
            return false;
        }
        MapTileDownloader downloader = getInstance();
        synchronized (downloader) {
            return downloader.mPendingDownloads.contains(overlayUrl) || downloader.mPendingUnzips.contains(overlayUrl);
        }
    }

    /** The folder the overlay's tiles are unzipped into (tiles as z/x/y.png below it). */
    public static File getOverlayFolder(Context context, String overlayUrl) {
        // The folder name is the URL's last path segment without .zip, e.g. a URL ending in
        // /tiles/hall_a.zip gives maps/hall_a under the app folder; a URL with no path segment
        // falls back to its hashCode.
        String name = Uri.parse(overlayUrl).getLastPathSegment();
        if (name == null) {
            name = String.valueOf(overlayUrl.hashCode());
        }
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        return new File(Model.getAppFolder(context), "maps" + File.separator + name);
    }

    /** Whether the overlay's tiles are installed. */
    public static boolean isOverlayInstalled(Context context, String overlayUrl) {
        // Installed means the final folder exists; unzip writes into a .part sibling and renames
        // only at the end, so a half-unpacked overlay does not count.
        return getOverlayFolder(context, overlayUrl).isDirectory();
    }

    /** Queues the overlay's download unless it is installed or already queued. */
    public void download(final String overlayUrl) {
        final Context context = Controller.getContext();
        // Checking and adding under one lock keeps two quick calls for the same URL from queuing
        // it twice.
        synchronized (this) {
            if (overlayUrl == null || isOverlayInstalled(context, overlayUrl)
                    || mPendingDownloads.contains(overlayUrl) || mPendingUnzips.contains(overlayUrl)) {
                return;
            }
            mPendingDownloads.add(overlayUrl);
        }
        // Called outside the lock so listener code never runs while the sets are held.
        notifyUpdate();
        mExecutor.execute(() -> {
            // The temporary zip is named by the URL's hashCode; the finally below deletes it
            // whatever the outcome.
            File zip = new File(Model.getAppCacheFolder(context), "overlay_" + overlayUrl.hashCode() + ".zip");
            boolean installed = false;
            try {
                fetch(overlayUrl, zip);
                // Moving the URL between sets in one locked step means isOverlayBeingDownloaded
                // never finds it in neither set mid-switch.
                synchronized (this) {
                    mPendingDownloads.remove(overlayUrl);
                    mPendingUnzips.add(overlayUrl);
                }
                notifyUpdate();
                unzip(overlayUrl, zip, getOverlayFolder(context, overlayUrl));
                installed = true;
            } catch (IOException e) {
                Log.w(TAG, "overlay " + overlayUrl, e);
            } finally {
                zip.delete();
                synchronized (this) {
                    mPendingDownloads.remove(overlayUrl);
                    mPendingUnzips.remove(overlayUrl);
                }
                notifyUpdate();
            }
            if (installed) {
                // Posted through the UI thread rather than from the executor thread that did the
                // work.
                Util.runOnUiThread(() -> BusProvider.post(new Places_F.OnMapRefresh(overlayUrl)));
            }
        });
    }

    private void fetch(String overlayUrl, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(overlayUrl).openConnection();
        try {
            // Any status other than 200 fails the download, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            // Creates the cache folder in case it is not there yet.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) {
                        // Percent of bytes read over Content-Length, e.g. 4 MB of 16 MB gives 25;
                        // with no length (-1) no download progress is sent.
                        int percentage = (int) (read * 100 / total);
                        for (MapOverlayDownloadListener listener : mListeners) {
                            listener.onDownloadProgress(overlayUrl, percentage);
                        }
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void unzip(String overlayUrl, File zip, File folder) throws IOException {
        File partial = new File(folder.getPath() + ".part");
        // Progress is measured against the compressed zip size, using the bytes the zip stream has
        // pulled from the file, not the entry count.
        long total = zip.length();
        try (CountingInputStream counting = new CountingInputStream(new java.io.FileInputStream(zip));
             ZipInputStream in = new ZipInputStream(counting)) {
            byte[] buffer = new byte[16 * 1024];
            // Each entry's canonical path must start with the .part folder's canonical path plus a
            // separator; an entry such as ../x resolves outside it and aborts the whole unzip with
            // an IOException.
            String root = partial.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(partial, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the overlay folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                if (total > 0) {
                    // Sent once per file entry after it is written, e.g. 3 MB of a 12 MB zip
                    // consumed gives 25.
                    int percentage = (int) (counting.count * 100 / total);
                    for (MapOverlayDownloadListener listener : mListeners) {
                        listener.onUnzipProgress(overlayUrl, percentage);
                    }
                }
            }
        }
        // Only this rename makes the overlay count as installed; when it fails the IOException
        // leaves the URL uninstalled and freed for another try.
        if (!partial.renameTo(folder)) {
            throw new IOException("could not install " + folder);
        }
    }

    /**
     * Copies both sizes under the lock, then calls the listeners outside it.
     */
    private void notifyUpdate() {
        int downloads;
        int unzips;
        synchronized (this) {
            downloads = mPendingDownloads.size();
            unzips = mPendingUnzips.size();
        }
        for (MapOverlayDownloadListener listener : mListeners) {
            listener.onUpdate(downloads, unzips);
        }
    }

    /**
     * Counts bytes that the ZipInputStream pulls from the zip file through either read form,
     * feeding unzip's progress.
     */
    private static final class CountingInputStream extends java.io.FilterInputStream {
        long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) count++;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) count += n;
            return n;
        }
    }
}
