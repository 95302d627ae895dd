/*
 * A writable form of the SDK configuration section. Each setter writes one value under a fixed
 * string key through the parent's typed setters (string, boolean, integer or string list), so
 * changing a key's text changes which entry is written. setUuidList hands over the whole list
 * under a single key.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

public class MutableSdkConfiguration extends SdkConfiguration {

    protected MutableSdkConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setBaseUrl(String value) {
        setString("baseUrl", value);
    }

    public void setClientIdentifier(String value) {
        setString("clientIdentifier", value);
    }

    public void setIsWhiteLabel(boolean value) {
        setBoolean("isWhiteLabel", value);
    }

    public void setMapBaseUrl(String value) {
        setString("mapBaseUrl", value);
    }

    public void setShortDeviceIdentifierMaxAge(int value) {
        setInteger("shortDeviceIdentifierMaxAge", value);
    }

    public void setStyleJsonUrl(String value) {
        setString("styleJsonUrl", value);
    }

    public void setStyleJsonUrlWithContent(String value) {
        setString("styleJsonUrlWithContent", value);
    }

    public void setUuidList(List<String> value) {
        setStringList("uuidList", value);
    }
}
