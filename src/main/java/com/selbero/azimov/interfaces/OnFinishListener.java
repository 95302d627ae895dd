package com.selbero.azimov.interfaces;

/**
 * Told when a task ends: whether it succeeded, null when it was cancelled.
 */
public interface OnFinishListener {
    void onFinish(Boolean success);
}
