package com.ralrelix.sdk.rest;

/**
 * Builds the server URLs from the stored registration.
 */
public interface UrlProvider {

    String buildServerUrl(String... paths);

    String buildRootUrl(String... paths);

    String buildUserUrl(String... paths);

    String buildOrdersUrl(String... paths);

    String buildStaticUrl(String... paths);

    String buildApiUrl(String... paths);
}
