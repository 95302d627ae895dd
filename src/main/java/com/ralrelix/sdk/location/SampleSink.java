package com.ralrelix.sdk.location;

/**
 * Told when a Wi-Fi scan placed the device, so the last position counts again as of now.
 */
public interface SampleSink {

    void recordWifiSample();
}
