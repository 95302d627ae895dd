/*
 * Lists audio output device kinds; each constant carries one string twice, as its Gson serialized
 * name and as its value field, so JSON and code reading value see the same text.
 */
package com.pririto.sdk.api.models;

import com.google.gson.annotations.SerializedName;

public enum AudioOutputDevice {
    @SerializedName("builtInSpeaker")
    BUILT_IN_SPEAKER("builtInSpeaker"),
    @SerializedName("headphones")
    HEADPHONES("headphones"),
    @SerializedName("bluetoothA2DP")
    BLUETOOTH_A2DP("bluetoothA2DP"),
    @SerializedName("bluetoothHFP")
    BLUETOOTH_HFP("bluetoothHFP"),
    @SerializedName("bluetoothLE")
    BLUETOOTH_LE("bluetoothLE"),
    @SerializedName("lineOut")
    LINE_OUT("lineOut"),
    @SerializedName("usbAudio")
    USB_AUDIO("usbAudio"),
    @SerializedName("HDMI")
    HDMI("HDMI");

    /**
     * Copies the annotation string by hand, so editing one without the other makes value differ
     * from the JSON form.
     */
    public final String value;

    AudioOutputDevice(String value) {
        this.value = value;
    }
}
