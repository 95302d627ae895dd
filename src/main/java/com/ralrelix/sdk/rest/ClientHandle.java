/*
 * Marker type with no members; the REST call classes cast it to RestClient.
 */
package com.ralrelix.sdk.rest;

public interface ClientHandle {
}
