/*
 * Creates a packet-format 3 sighting from a 16-byte service id and 11 bytes of manufacturer data.
 * The whole manufacturer data becomes the hex payload, while battery level and temperature come
 * from characters of the reordered service id string. Both fall back to 0 when ServiceIdValidator
 * rejects the id or a character cannot be parsed.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.t0.AdvertisementData;
import com.ralrelix.sdk.t0.StringSwapper;
import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.util.HexFormatter;
import com.ralrelix.sdk.util.InvalidHexException;
import com.ralrelix.sdk.util.ServiceIdValidator;

import java.util.Date;
import java.util.TimeZone;

public final class ServiceIdSightingFactory implements SightingFactory {
    public ServiceIdSightingFactory() {
    }

    @Override
    public final Sighting createSighting(AdvertisementData advertisementData, int rssi) {
        byte[] serviceIdBuffer = advertisementData.serviceId;
        byte[] manufacturerDataBuffer = advertisementData.manufacturerData.raw;

        if (serviceIdBuffer == null || serviceIdBuffer.length != 16 || manufacturerDataBuffer == null || manufacturerDataBuffer.length != 11) {
            // Code 4 is thrown for a null or wrongly sized service id or manufacturer data.
            throw new SdkException(4);
        }

        String serviceId = StringSwapper.reverseAndSwap(HexFormatter.toHex(serviceIdBuffer));
        String payload = HexFormatter.toHex(manufacturerDataBuffer);

        Sighting sighting = new Sighting();

        sighting.setPayload(payload);

        sighting.setServiceId(serviceId);
        sighting.setDate(new Date());
        sighting.setRssi(rssi);
        sighting.setTimezone(TimeZone.getDefault().getID());

        // battery level is encoded in the low two bits of the sixth service id hex digit
        int batteryLevel = 0;
        if (ServiceIdValidator.isValidServiceId(serviceId)) {
            int digit = Character.digit(serviceId.substring(5, 6).charAt(0), 16);
            // Character.digit returns -1 for a non-hex character, which leaves battery at 0; for
            // 'B' (11) the low two bits give 3.
            if (digit >= 0) {
                batteryLevel = (byte) digit & 0x03;
            }
        }
        sighting.setBatteryLevel(batteryLevel);

        int temperature = 0;
        if (ServiceIdValidator.isValidServiceId(serviceId)) {
            // Characters 6 and 7 form one byte read as unsigned: "5A" is 90, so the temperature is
            // 90 - 70 = 20.
            String substring = serviceId.substring(6, 8);
            try {
                byte b = (byte) (HexFormatter.fromHex(substring)[0]);
                temperature = (b & 0xFF) - 70;
            } catch (InvalidHexException ex) {
                // A parse failure only logs a warning, and temperature stays 0.
                ServiceIdValidator.log.logger.warn("unable to parse temperature from service ID", new Object[0]);
            }
        }
        sighting.setTemperature(temperature);

        sighting.setPacketFormat((byte) 3);

        return sighting;
    }
}
