package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

/**
 * Provides access to the main configuration of the SDK.
 */
public class SdkConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected SdkConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Base URL of the backend services.
     * @return base URL of the backend services
     */
    public String getBaseUrl() {
        // Read from its own key and separate from mapBaseUrl. Both getters return the raw string.
        return getString("baseUrl");
    }

    /**
     * User key provided along with the API key for identification of the enterprise client.
     * @return user key identifying the enterprise client
     */
    public String getClientIdentifier() {
        return getString("clientIdentifier");
    }

    /**
     * If true, SDK will be used to develop personalised apps for individual clients. Otherwise, apps will be using endpoints which return branded media assets.
     * @return true if sdk will be used for individuable clients
     */
    public boolean getIsWhiteLabel() {
        return getBoolean("isWhiteLabel");
    }

    /**
     * The base hostname which connects to map Editor Studio backend Api.
     * @return base hostname for backend API of map editor studio
     */
    public String getMapBaseUrl() {
        return getString("mapBaseUrl");
    }

    /**
     * Maximum age of the short device identifier used for anonymous identification of the analytics.
     * @return maximum age of the short device identifier used for anonymous identification of the analytics
     */
    public int getShortDeviceIdentifierMaxAge() {
        // Returned as an int with no unit in the key.
        return getInteger("shortDeviceIdentifierMaxAge");
    }

    /**
     * URL of the JSON file which defines map assets like map colour, labels, etc...
     * @return URL of the JSON file which defines map assets like map colour, labels, etc...
     */
    public String getStyleJsonUrl() {
        return getString("styleJsonUrl");
    }

    /**
     * URL of the JSON file which includes values of the StyleJsonUrl file along with the real content of the .png file.
     * @return URL of the JSON file which inclues values of the StyleJsonUrl file along with the real content of the .png file
     */
    public String getStyleJsonUrlWithContent() {
        // A separate key from styleJsonUrl. Neither getter falls back to the other.
        return getString("styleJsonUrlWithContent");
    }

    /**
     * UUID list of the Bluetooth devices which are used for indoor pedestrian tracking.
     * @return list of the UUIDs of the Bluetooth devices which are used for indoor pedestrian tracking
     */
    public List<String> getUuidList() {
        // The only getter in these sections that returns a list. It reads through getStringList
        // under "uuidList".
        return getStringList("uuidList");
    }
}
