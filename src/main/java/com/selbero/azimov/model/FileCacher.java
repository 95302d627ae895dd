package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.services.FileDownloader;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;

import java.io.File;

/**
 * Helper class for downloading + caching of files
 */
@Deprecated
public class FileCacher {

    private static final String TAG = "azimov.FileCacher";

    private static final String FOLDER_NAME = "files";
    private String mUri;
    private boolean mNeedAuth;
    private File mFolder;
    // Extension of the cached file, ".pdf" when empty.
    private String mExt;
    private String mFileTitle;
    private String mAuthToken;
    private String mContentType;

    /**
     * @param uri      The uri of the file
     * @param needAuth if the download requires authentication
     */
    public FileCacher(Context context, String uri, boolean needAuth, String ext, String mFileTitle) {
        this(context, uri, needAuth, ext);
        this.mFileTitle = mFileTitle;
    }

    /**
     * @param uri      The uri of the file
     * @param needAuth if the download requires authentication
     */
    public FileCacher(Context context, String uri, boolean needAuth, String ext) {
        this(context, uri, needAuth);
        this.mExt = ext;
    }

    /**
     * @param uri      The uri of the file
     * @param needAuth if the download requires authentication
     */
    public FileCacher(Context context, String uri, boolean needAuth) {

        this.mUri = uri;
        this.mNeedAuth = needAuth;

        // initiate folder
        this.mFolder = new File(Model.getAppCacheFolder(context) + FOLDER_NAME + File.separator);
        // The mkdirs result is only logged; if the folder can't be created, later writes into it
        // fail at download time instead of here.
        if (!mFolder.exists() && !mFolder.mkdirs()) {
            Log.e(TAG, "FileCacher: makedirs failed for: " + mFolder);
        }
    }

    /**
     * The name is the SHA-256 of the uri, prefixed with the title when one is set, so the same uri
     * always maps to the same cache file. A title plus "a.b/x" with ext "pdf" gives
     * "Title.<hash>.pdf".
     */
    private String getFileFullName() {
        String fileName;
        if (!TextUtils.isEmpty(this.mFileTitle)) {
            fileName = this.mFileTitle + "." + MathUtil.sha256(this.mUri);
        } else {
            fileName = "" + MathUtil.sha256(this.mUri);
        }

        if (!TextUtils.isEmpty(this.mExt)) {
            // A null or empty extension falls back to ".pdf", so the file name always ends with an
            // extension.
            return fileName += "." + this.mExt;
        } else {
            return fileName += ".pdf";
        }
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    /**
     * Get the cached file
     *
     * @return The file in the cache folder for the resource
     */
    private File path() {
        return new File(mFolder + File.separator + getFileFullName());
    }

    /**
     * Get a temp path for the download. This is used to avoid
     * overriding existing file during download.
     *
     * @return The file path
     */
    private File tempPath() {
        // The download goes to a ".temp" sibling and is only renamed onto the final name on
        // success, so a failed or partial download never replaces a good cached file.
        return new File(mFolder + File.separator + getFileFullName() + ".temp");
    }

    /**
     * Check if a cached resource exists
     *
     * @return True if the cached resource exists
     */
    public boolean exists() {
        return path().exists();
    }

    private FileCache.Listener fileDownloadedListener;

    public synchronized void setDownloadedListener(FileCache.Listener fileDownloadedListener) {
        this.fileDownloadedListener = fileDownloadedListener;
    }

    private OnProgressListener fileDownloadingListener;

    public synchronized void setDownloadingListener(OnProgressListener fileDownloadingListener) {
        this.fileDownloadingListener = fileDownloadingListener;
    }

    /**
     * Get the cached file locally. The function does not block and will return null if
     * the file first needs to be downloaded. In this case the callback is used, see
     * setDownloadedListener and setDownloadingListener.
     *
     * @return The cached file or null if file is loaded in asynch thread
     */
    synchronized public File getFile() {

        // When the file is already cached, the downloaded listener runs synchronously on the
        // calling thread with the loaded flag false, before the file is returned.
        final File file = path();
        if (file.exists()) {
            // dispatch immediately
            if (null != fileDownloadedListener) {
                fileDownloadedListener.resourceLoaded(mUri, file, "", false);
            }
            return file;
        }

        // Download it

        // delete temp location
        File tempPath = tempPath();
        // A leftover temp file from an earlier run is removed first so the new download starts
        // from an empty file.
        if (tempPath.exists() && !tempPath.delete()) {
            Log.e(TAG, "getFile: Could not delete temp: " + tempPath);
        }


        FileDownloader downloader = new FileDownloader(tempPath, mUri, fileDownloadingListener, mNeedAuth, mContentType) {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    // delete old file and rename new
                    if (file.exists() && !file.delete()) {
                        Log.e(TAG, "getFile: Could not delete old: " + String.valueOf(file));
                    }
                    // A failed rename is only logged, and the listener still reports success with
                    // a file that may not exist.
                    if (!getDestination().renameTo(file)) {
                        Log.e(TAG, "getFile: Could not rename old: " + String.valueOf(file));
                    }

                    if (null != FileCacher.this.fileDownloadedListener) {
                        FileCacher.this.fileDownloadedListener.resourceLoaded(uri(), file, "", true);
                    }
                } else {
                    // On failure the listener gets a null file and the downloader's error message.
                    if (null != FileCacher.this.fileDownloadedListener) {
                        FileCacher.this.fileDownloadedListener.resourceLoaded(uri(), null, getErrorMessage(), true);
                    }
                }
            }
        };
        downloader.setAuthToken(mAuthToken);
        // The download runs on the network thread and the callbacks fire from there, not from the
        // caller's thread.
        ThreadManager.network().run(downloader);

        // Null means the result will arrive through the downloaded listener, not that the file is
        // missing.
        return null;
    }


    public static void loadPdf(Context mContext, String fileUrl, boolean needAuth, String fileTitle, FileCache.Listener fileDownloadedListener, OnProgressListener fileDownloadingListener) {

        // An empty auth token is passed when none is given.
        loadPdf(mContext, fileUrl, needAuth, fileTitle, fileDownloadedListener, fileDownloadingListener, "");
    }

    /**
     * The extension is fixed to "pdf" and the content type to "application/pdf"; the result is
     * delivered only through the listeners because the return value of getFile is dropped.
     */
    public static void loadPdf(Context mContext, String fileUrl, boolean needAuth, String fileTitle, FileCache.Listener fileDownloadedListener, OnProgressListener fileDownloadingListener, String authToken) {

        FileCacher fileCacher = new FileCacher(mContext, fileUrl, needAuth, "pdf", fileTitle);

        fileCacher.setDownloadedListener(fileDownloadedListener);
        fileCacher.setDownloadingListener(fileDownloadingListener);
        fileCacher.setContentType("application/pdf");
        fileCacher.withAuthToken(authToken);
        fileCacher.getFile();
    }

    public static ProgressDialog sDIALOG_LOAD_DOC;

    private void withAuthToken(String mAuthToken) {
        this.mAuthToken = mAuthToken;
    }


}
