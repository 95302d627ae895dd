package com.selbero.azimov.interfaces;

/**
 * Told how far a download has come: the bytes read so far out of the total.
 */
public interface OnProgressListener {
    void onProgress(long bytesRead, long totalBytes);
}
