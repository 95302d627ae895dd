/*
 * Recovers temperature and battery level for a sighting whose packet version is "01". It XORs the
 * sighting's stored masked data with the manufacturer data bytes and writes the results back onto
 * the sighting. Every exception is caught, so callers never see a failure.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.util.HexFormatter;

public final class Gen4Decoder {
    public static final SdkLogger log = new SdkLogger(Gen4Decoder.class.getName());

    public Gen4Decoder() {
    }

    public final void decodeMaskedData(Sighting sighting, byte[] manufacturerData) {
        try {
            String maskedData = sighting.getGen4MaskedData();
            String packetVersion = sighting.getGen4PacketVersion();
            // Other versions or missing masked data end decoding without touching the sighting.
            if (!"01".equals(packetVersion) || maskedData == null) {
                log.getClass();
                return;
            } else {
                byte[] maskedDataInts = HexFormatter.fromHex(maskedData);
                if (maskedDataInts.length != manufacturerData.length) {
                    // masked data length does not match the manufacturer data length
                    log.getClass();
                    return;
                }
                // temperature and battery level are unmasked by XOR with the masked data
                byte b1 = maskedDataInts[0];
                byte b2 = manufacturerData[0];
                byte b3 = (byte) (b1 ^ b2);
                int b3Int = (b3 & 0xFF);
                // Example: an XOR result of 0x5A is 90, so the temperature is 20.
                int temperature = b3Int - 70;

                b3 = (byte) (maskedDataInts[1] ^ manufacturerData[1]);
                b3Int = (b3 & 0xE0);
                // Only the top three bits count: an XOR result of 0xE0 gives 7, which the integer
                // division below turns into 3.
                byte batteryLevel = (byte) ((b3Int) >> 5);

                sighting.setTemperature(temperature);
                sighting.setBatteryLevel(batteryLevel / 2);
            }
        } catch (Exception ex) {
            log.getClass();
        }
    }
}
