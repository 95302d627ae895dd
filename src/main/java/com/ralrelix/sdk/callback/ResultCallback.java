package com.ralrelix.sdk.callback;

/**
 * Single-method callback reporting only success or failure.
 */
public interface ResultCallback {

    /**
     * Called with the result of a particular operation.
     *
     * @param succeeded true if the operation succeeded, false otherwise.
     */
    public void onResult(boolean succeeded);

}
