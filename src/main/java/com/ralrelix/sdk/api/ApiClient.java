/*
 * Registers this installation and keeps the server's answer. register posts apiKey and deviceId to
 * v1/registration under the configured base URL and blocks until the server answers. It stores the
 * RegistrationProperties under Registration_Properties before returning them.
 */
package com.ralrelix.sdk.api;

import com.ralrelix.internal.protocol.RegistrationProperties;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.privacy.PrivacyProcessor;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.RestClient;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.storage.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this installation with the server under the application's API key (appToken). Blocking; the result
 * goes to the store.
 */
public final class ApiClient {

    public static final SdkLogger log = new SdkLogger(ApiClient.class.getName());

    public final RestClient client;
    public final AppConfig store;
    public final UrlBuilder urls;
    public final PrivacyProcessor privacy;

    public ApiClient(RestClient client, AppConfig store, UrlBuilder urls, PrivacyProcessor privacy) {
        this.client = client;
        this.store = store;
        this.urls = urls;
        this.privacy = privacy;
    }

    public RegistrationProperties register(String appToken, String deviceId) {
        Map<String, String> request = new HashMap<>();
        request.put("apiKey", appToken);
        request.put("deviceId", deviceId);
        RegistrationProperties properties = new PostCall<RegistrationProperties>(client)
                .execute(store.getConfiguredBaseUrl() + "v1/registration", null, request, RegistrationProperties.class);
        // The returned value is stored without a check; if the call throws, nothing is stored and
        // the exception reaches the caller.
        store.put("Registration_Properties", properties);
        return properties;
    }
}
