package com.selbero.azimov.interfaces;

/**
 * Told how a task ended (null: neither success nor failure known) and what it gave.
 */
public interface OnFinishResultListener<T> {
    void onFinish(Boolean success, T result);
}
