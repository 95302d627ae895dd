package com.ralrelix.sdk.storage;

import android.content.Context;

import com.ralrelix.internal.protocol.RegistrationProperties;

/**
 * The SDK's settings: API key, registration and the server's addresses. Until registered every URL is the
 * configured server base URL ("Server_Base_Url", by default this machine).
 */
public class AppConfig extends PersistentStore {

    public static final String DEFAULT_SERVER_BASE_URL = "http://localhost:8478/";

    public AppConfig(Context context) {
        super(context, "com.ralrelix.sdk.AppConfig");
    }

    public String getApiKey() {
        return get("Api_Key", String.class);
    }

    public void setApiKey(String apiKey) {
        put("Api_Key", apiKey);
    }

    public RegistrationProperties getRegistrationProperties() {
        return get("Registration_Properties", RegistrationProperties.class);
    }

    public boolean isRegistered() {
        RegistrationProperties properties = getRegistrationProperties();
        return properties != null && properties.registered();
    }

    public boolean isSdkEnabled() {
        return getApiKey() != null;
    }

    public boolean isPlacesMonitoring() {
        return Boolean.TRUE.equals(get("Places_Monitoring", Boolean.class));
    }

    public void setPlacesMonitoring(boolean monitoring) {
        put("Places_Monitoring", monitoring);
    }

    public String getConfiguredBaseUrl() {
        String url = get("Server_Base_Url", String.class);
        return url != null ? url : DEFAULT_SERVER_BASE_URL;
    }

    public String getServerBaseUrl() {
        RegistrationProperties p = getRegistrationProperties();
        return p != null && p.getServerBaseUrl() != null ? p.getServerBaseUrl() : getConfiguredBaseUrl();
    }

    public String getRootUrl() {
        RegistrationProperties p = getRegistrationProperties();
        return p != null && p.getRootUrl() != null ? p.getRootUrl() : getConfiguredBaseUrl();
    }

    public String getApiUrl() {
        RegistrationProperties p = getRegistrationProperties();
        return p != null && p.getApiUrl() != null ? p.getApiUrl() : getConfiguredBaseUrl();
    }

    public String getOrdersBaseUrl() {
        RegistrationProperties p = getRegistrationProperties();
        return p != null && p.getOrdersBaseUrl() != null ? p.getOrdersBaseUrl() : getConfiguredBaseUrl();
    }

    public String getStaticUrl() {
        RegistrationProperties p = getRegistrationProperties();
        return p != null && p.getStaticUrl() != null ? p.getStaticUrl() : getConfiguredBaseUrl();
    }
}
