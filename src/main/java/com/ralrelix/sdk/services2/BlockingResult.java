/*
 * Turns a ResponseCallback into a blocking call: await waits on this object's monitor until
 * onSuccess or onError sets done, then returns the value or throws the stored error.
 */
package com.ralrelix.sdk.services2;

import com.ralrelix.sdk.scheduling.ResponseCallback;

/**
 * Blocks and waits for a result to return.
 */
public final class BlockingResult<T> implements ResponseCallback<T> {
    public boolean done;

    public T value;
    public Exception error;

    @Override
    public synchronized void onSuccess(T value) {
        this.value = value;

        done = true;
        this.notifyAll();
    }

    @Override
    public synchronized void onError(int code, String message) {
        error = new Exception("Failed - status code: " + code + "   error message: " + message);

        done = true;
        this.notifyAll();
    }

    public synchronized T await() throws Exception {
        // Looping on done handles a callback that ran before await was called and wakeups that
        // come without a notify.
        while (!done) {
            this.wait();
        }

        if (error != null) {
            throw error;
        }

        return value;
    }
}
