/*
 * Every value is read from and written to the persistent store under a fixed key. Absent values
 * get defaults here: 0 reserved regions, false for the flags, a fresh PushProperties, and an empty
 * list of change times. Each URL getter prefers the matching address in the stored registration
 * properties and otherwise falls back to the configured base URL. That fallback is decided per
 * URL, so once registered the URLs can point to different servers. isRegistered needs both stored
 * properties and their registered flag, while isSdkEnabled needs only a stored API key.
 */
package com.ralrelix.sdk.storage;

import android.content.Context;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.protocol.RegistrationProperties;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SDK's settings: API key, registration and the server's addresses. Until registered every URL is the
 * configured server base URL ("Server_Base_Url", by default this machine).
 */
public class AppConfig extends PersistentStore {

    public static final String DEFAULT_SERVER_BASE_URL = "http://localhost:8478/";

    public AppConfig(Context context) {
        super(context, "com.ralrelix.sdk.AppConfig");
    }

    /**
     * Geofence slots the app keeps for its own use (of the 100 Play Services allows).
     */
    public int getRegionsReservedForApp() {
        // An absent value means the app keeps no slots, so all of them remain for the SDK's
        // fences.
        Integer reserved = get("Regions_Reserved_For_App", Integer.class);
        return reserved != null ? reserved : 0;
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
        // Boolean.TRUE.equals turns an absent or null value into false.
        return Boolean.TRUE.equals(get("Places_Monitoring", Boolean.class));
    }

    public void setPlacesMonitoring(boolean monitoring) {
        put("Places_Monitoring", monitoring);
    }

    public PushProperties getPushProperties() {
        PushProperties properties = get("Push_Properties", PushProperties.class);
        // The fresh PushProperties is not saved. Changes to it last only if they are passed back
        // through setPushProperties.
        return properties != null ? properties : new PushProperties();
    }

    public void setPushProperties(PushProperties properties) {
        put("Push_Properties", properties);
    }

    public boolean isPushEnabled() {
        return Boolean.TRUE.equals(getPushProperties().getEnabled());
    }

    public String getNotificationChannelId() {
        return get("Notification_Channel_ID", String.class);
    }

    public boolean isCommunicateEnabled() {
        return Boolean.TRUE.equals(get("Communicate_Enabled", Boolean.class));
    }

    /**
     * Times (ms) of the recent time zone changes, oldest first.
     */
    public ArrayList<Long> getChangeTimes() {
        // Stored as a JSON array of longs in a string. Unreadable JSON is logged and yields an
        // empty list instead of an exception.
        String json = get("Time_Zone_Change_Times", String.class);
        ArrayList<Long> times = new ArrayList<>();
        if (json != null) {
            try {
                times.addAll(Arrays.asList(new com.ralrelix.internal.json.JsonMapper().readValue(Long[].class, json)));
            } catch (com.ralrelix.internal.json.JsonReadException e) {
                log.w("Unable to read the time zone change times");
            }
        }
        return times;
    }

    public String getConfiguredBaseUrl() {
        String url = get("Server_Base_Url", String.class);
        return url != null ? url : DEFAULT_SERVER_BASE_URL;
    }

    public String getServerBaseUrl() {
        RegistrationProperties p = getRegistrationProperties();
        // For example, registration properties with a server base URL return that URL. If that
        // field is null, or nothing is registered, this returns Server_Base_Url, or the default
        // when that key is absent too.
        return p != null && p.getServerBaseUrl() != null ? p.getServerBaseUrl() : getConfiguredBaseUrl();
    }

    public String getRootUrl() {
        RegistrationProperties p = getRegistrationProperties();
        // The same per-field fallback is used here and in the getters below: the registration's
        // own value wins only when it is not null.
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
