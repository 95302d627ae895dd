/*
 * Unchecked exception signalling that no registered user exists, with a fixed message.
 */
package com.ralrelix.sdk.rest;

public final class UserNotFoundException extends RuntimeException {

    public UserNotFoundException() {
        super("user does not exist");
    }
}
