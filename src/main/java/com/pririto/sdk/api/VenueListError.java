package com.pririto.sdk.api;

import androidx.annotation.NonNull;

import com.pririto.sdk.R;
import com.pririto.sdk.engine.utils.ResourcesUtil;

/**
 * A list of exceptions that can occur during the venue list api call.
 * A list of error states can be found below:
 * <ul>
 *   <li>{@link #FAILED_AUTHENTICATION}
 *   <li>{@link #FAILED_VENUE_LIST_FETCH}
 *   <li>{@link #MISSING_INTERNET_ACCESS}
 * </ul>
 *
 * @see PriritoError
 */
public enum VenueListError implements PriritoError {

    /**
     * The SDK failed to authenticate with the backend services.
     */
    FAILED_AUTHENTICATION(R.string.failed_authentication, 1000400),
    /**
     * The machine failed to fetch the venue list from the backend.
     */
    FAILED_VENUE_LIST_FETCH(R.string.failed_venue_list_fetch, 1000401),
    /**
     * Missing or compromised internet access was detected.
     */
    MISSING_INTERNET_ACCESS(R.string.missing_internet_access, 1000103);

    /**
     * Resolved once at enum initialization; get() can overwrite it on the shared constant.
     */
    public String message;
    public final int errorCode;

    VenueListError(int messageId, int errorCode) {
        message = ResourcesUtil.getStringResource(messageId);
        this.errorCode = errorCode;
    }

    /**
     * Changes the message on the shared constant and returns it, so all later uses of e see the
     * new text.
     */
    public static VenueListError get(@NonNull VenueListError e, @NonNull String message) {
        e.message = message;
        return e;
    }

    /**
     * @return the Pririto internal error code. Useful when reporting bugs.
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the error message associated with the error.
     */
    @NonNull
    @Override
    public String getMessage() {
        return message;
    }
}
