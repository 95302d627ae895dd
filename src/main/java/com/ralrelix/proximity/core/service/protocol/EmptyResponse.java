package com.ralrelix.proximity.core.service.protocol;

/**
 * The server's answer to an upload that returns nothing.
 */
public class EmptyResponse {
}
