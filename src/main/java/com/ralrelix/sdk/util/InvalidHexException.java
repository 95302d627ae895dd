package com.ralrelix.sdk.util;

public class InvalidHexException extends Exception {
    public InvalidHexException(String message) {
        super(message);
    }
}
