/*
 * Builds request URLs by taking a base URL from the stored app configuration and joining each
 * given segment with a slash. Most builders first require the configuration to exist and the user
 * to be registered with registration properties, throwing IllegalStateException or
 * UserNotFoundException otherwise; the orders builder checks only the former and the static
 * builder checks neither. Root, static and API bases lose their final character before segments
 * are added, while the user builder appends its fixed user path to the untrimmed root.
 */
package com.ralrelix.sdk.rest;

import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.sdk.storage.AppConfig;

/**
 * Implementation of the UrlProvider interface Note that this class requires
 * registration to have been done already.
 */
public final class UrlBuilder implements UrlProvider {

    /**
     * Source of every base URL and of the registration state; it may be null, which the guarded
     * builders reject.
     */
    public AppConfig persistence;

    public UrlBuilder(AppConfig persistence) {
        this.persistence = persistence;
    }

    /**
     * Segments are appended as given, with no escaping or trimming: base B with segments a and b
     * yields B/a/b, and no segments leave the builder unchanged.
     */
    public final void appendPath(StringBuilder urlBuilder, String... paths) {
        for (String path : paths) {
            urlBuilder.append("/");
            urlBuilder.append(path);
        }
    }

    public final String buildServerUrl(String... paths) {
        // Append to server base url
        if (persistence == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        if (!persistence.isRegistered() || persistence.getRegistrationProperties() == null) {
            throw new UserNotFoundException();
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(persistence.getServerBaseUrl());
        appendPath(urlBuilder, paths);

        return urlBuilder.toString();
    }

    // returns an url at the same host with specified path nested right below
    // url for current platform
    public final String buildRootUrl(String... paths) {
        if (persistence == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        if (!persistence.isRegistered() || persistence.getRegistrationProperties() == null) {
            throw new UserNotFoundException();
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(persistence.getRootUrl());
        // strip the ending slash
        urlBuilder.replace(persistence.getRootUrl().length() - 1, persistence.getRootUrl().length(), "");
        // The replace above drops the last character whether or not it is a slash, so root R/ with
        // segment x gives R/x; an empty root makes the start index -1 and replace throws
        // StringIndexOutOfBoundsException.
        appendPath(urlBuilder, paths);

        return urlBuilder.toString();
    }

    // returns an url at the same host with specified path nested under user
    // for current user
    public final String buildUserUrl(String... paths) {
        if (persistence == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        if (!persistence.isRegistered() || persistence.getRegistrationProperties() == null) {
            throw new UserNotFoundException();
        }

        RegistrationProperties rProperties = persistence.getRegistrationProperties();

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(persistence.getRootUrl());
        // The root is not trimmed here, so root R/ with user id 42 and segment x gives
        // R/rest/v4/user/42/x.
        urlBuilder.append("rest/v4/user/");
        urlBuilder.append(rProperties.getUserId());

        appendPath(urlBuilder, paths);

        return urlBuilder.toString();
    }

    /**
     * Needs only a non-null configuration, not a registered user.
     */
    public final String buildOrdersUrl(String... paths) {
        if (persistence == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(persistence.getOrdersBaseUrl());
        appendPath(urlBuilder, paths);
        return urlBuilder.toString();
    }

    public final String buildStaticUrl(String... paths) {

        StringBuilder urlBuilder = new StringBuilder();
        // With no null check, a null configuration raises NullPointerException here.
        urlBuilder.append(persistence.getStaticUrl());
        // strip the ending slash
        urlBuilder.replace(persistence.getStaticUrl().length() - 1, persistence.getStaticUrl().length(), "");
        appendPath(urlBuilder, paths);

        return urlBuilder.toString();
    }

    public final String buildApiUrl(String... paths) {
        if (persistence == null) {
            throw new IllegalStateException("Persistance object not ready yet.");
        }
        if (!persistence.isRegistered() || persistence.getRegistrationProperties() == null) {
            throw new UserNotFoundException();
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(persistence.getApiUrl());
        // strip the ending slash
        urlBuilder.replace(persistence.getApiUrl().length() - 1, persistence.getApiUrl().length(), "");
        appendPath(urlBuilder, paths);

        return urlBuilder.toString();
    }
}
