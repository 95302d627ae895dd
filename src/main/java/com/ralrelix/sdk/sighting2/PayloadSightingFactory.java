/*
 * Creates a packet-format 2 sighting by reading fixed offsets in the manufacturer data: bytes 2 to
 * 4 become the hex payload, byte 5 the temperature and byte 6 the battery level.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.t0.AdvertisementData;
import com.ralrelix.sdk.t0.StringSwapper;
import com.ralrelix.sdk.util.HexFormatter;

import java.util.Arrays;
import java.util.Date;

public final class PayloadSightingFactory implements SightingFactory {
    public PayloadSightingFactory() {
    }

    @Override
    public final Sighting createSighting(AdvertisementData advertisementData, int rssi) {
        String serviceId = StringSwapper.reverseAndSwap(HexFormatter.toHex(advertisementData.serviceId));
        // The data needs at least 7 bytes, or the array reads below throw.
        byte[] payload = advertisementData.manufacturerData.raw;
        Sighting sighting = new Sighting();
        sighting.setSequenceNumber(0L);
        sighting.setVersion((byte) 0);
        sighting.setServiceId(serviceId);
        sighting.setRssi(rssi);

        byte[] uidBytes = Arrays.copyOfRange(payload, 2, 5);
        // Example: a byte 5 of 0x5A (90) yields a temperature of 20.
        byte temperatureUnsigned = (byte) ((payload[5] & (byte) 0xFF) - (byte) 70);
        // Only the top two bits are kept, giving 0 to 3; 0xC0 yields 3.
        byte batteryLevel = (byte) (((payload[6] & 0xFF) >> 6));

        sighting.setTemperature(temperatureUnsigned);
        sighting.setBatteryLevel(batteryLevel);
        sighting.setPayload(HexFormatter.toHex(uidBytes));
        sighting.setDate(new Date());
        sighting.setPacketFormat((byte) 2);

        return sighting;
    }
}
