/*
 * Single shared instance that reads one device attribute at a time from the map stored in the
 * SDK's app config.
 */
package com.ralrelix.android;

import com.ralrelix.sdk.lifecycle.SdkComponents;

import java.util.Map;

/**
 * Attributes of this device kept by the SDK (stored under "Device_Attributes").
 */
public final class DeviceAttributesManager {

    private static final DeviceAttributesManager INSTANCE = new DeviceAttributesManager();

    public static DeviceAttributesManager getInstance() {
        return INSTANCE;
    }

    public String getDeviceAttribute(String key) {
        // Looked up on each call rather than cached here.
        Map<?, ?> attributes = SdkComponents.getInstance().appConfig.get("Device_Attributes", Map.class);
        Object value = attributes == null ? null : attributes.get(key);
        // Non-string values come back through toString; a missing map or key yields null.
        return value == null ? null : value.toString();
    }
}
