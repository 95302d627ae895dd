package com.ralrelix.sdk.rest;

/**
 * The server answered with an error status, or could not be reached (status 0).
 */
public class RestException extends RuntimeException {

    public final int statusCode;
    public final String body;

    public RestException(int statusCode, String body) {
        super("HTTP " + statusCode + ": " + body);
        this.statusCode = statusCode;
        this.body = body;
    }
}
