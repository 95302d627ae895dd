/*
 * Streams one HTTP GET into the destination file on whichever thread calls run, then reports
 * through the subclass's onFinish. Callers build it with target, URL, optional progress listener,
 * auth flag and Accept type, may call setAuthToken before run, and read getErrorMessage after a
 * false outcome.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file, telling the progress; {@link #onFinish} gets the outcome (on the
 * downloading thread).
 */
public abstract class FileDownloader implements Runnable {

    /**
     * One client shared by all downloaders, so OkHttp's connection pool is reused across
     * downloads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final File mDestination;
    private final String mUri;
    private final OnProgressListener mProgressListener;
    private final boolean mNeedAuth;
    private final String mContentType;
    /**
     * Set through setAuthToken; while it is null the Authorization header is left off even when
     * mNeedAuth is true.
     */
    private String mAuthToken;
    /**
     * Written only on failure: "HTTP " plus the status for a non-success response or missing body,
     * otherwise the exception's message, which may be null.
     */
    private String mErrorMessage;

    public FileDownloader(File destination, String uri, OnProgressListener progressListener, boolean needAuth, String contentType) {
        mDestination = destination;
        mUri = uri;
        mProgressListener = progressListener;
        mNeedAuth = needAuth;
        mContentType = contentType;
    }

    public abstract void onFinish(boolean success);

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public File getDestination() {
        return mDestination;
    }

    public String uri() {
        return mUri;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public void run() {
        Request.Builder request = new Request.Builder().url(mUri);
        if (mContentType != null) request.header("Accept", mContentType);
        if (mNeedAuth && mAuthToken != null) request.header("Authorization", "Bearer " + mAuthToken);
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                mErrorMessage = "HTTP " + response.code();
                onFinish(false);
                return;
            }
            // contentLength is -1 when unknown, so progress is sent only with a positive total,
            // e.g. onProgress(16384, 65536) after two full 8192-byte reads.
            long total = body.contentLength();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(mDestination)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (mProgressListener != null && total > 0) mProgressListener.onProgress(read, total);
                }
            }
            // Reached after both streams are closed, so the file is fully written when
            // onFinish(true) runs.
            onFinish(true);
        } catch (Exception e) {
            mErrorMessage = e.getMessage();
            onFinish(false);
        }
    }
}
