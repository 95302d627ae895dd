package com.selbero.azimov.interfaces;

/**
 * Told how far a download has come, in percent.
 */
public interface OnProgressListener {
    void onProgress(int percent);
}
