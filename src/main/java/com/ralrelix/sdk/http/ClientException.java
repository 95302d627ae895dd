package com.ralrelix.sdk.http;

import com.ralrelix.sdk.rest.RestException;

/**
 * The server refused the request (HTTP 4xx): the request itself is at fault.
 */
public class ClientException extends RestException {
    public ClientException(int statusCode, String body) {
        super(statusCode, body);
    }
}
