package com.pririto.sdk.api;

import androidx.annotation.NonNull;

/**
 * Wraps around the generic errors that could occur during the connection process and
 * other miscellaneous states.
 */
public interface PriritoError {

    /**
     * @return Integer that represents the internal code for the error.
     */
    int getErrorCode();

    /**
     * @return String detailing the message related to the error.
     */
    @NonNull
    String getMessage();
}
