/*
 * Builds a packet-format 4 sighting from an advertisement with a 2-byte service id and 25 bytes of
 * manufacturer data. It stores hex strings of fixed byte ranges, including the packet version and
 * masked data that Gen4Decoder reads.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.t0.AdvertisementData;
import com.ralrelix.sdk.t0.StringSwapper;
import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.logging.SdkLoggerFactory;
import com.ralrelix.sdk.util.HexFormatter;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public final class Gen4SightingFactory implements SightingFactory {
    public final SdkLogger log = SdkLoggerFactory.getLogger("f");

    public Gen4SightingFactory() {
    }

    @Override
    public final Sighting createSighting(AdvertisementData advertisementData, int rssi) {
        byte[] serviceIdBuffer = advertisementData.serviceId;
        byte[] manufacturerDataBuffer = advertisementData.manufacturerData.raw;
        int length = manufacturerDataBuffer.length;

        // requires a 2-byte service id and 25 bytes of manufacturer data
        if (serviceIdBuffer == null || serviceIdBuffer.length != 2 || manufacturerDataBuffer.length != 25) {
            throw new SdkException(4);
        }

        HexFormatter.toHex(manufacturerDataBuffer);
        log.getClass();

        String serviceId = StringSwapper.reverseAndSwap(HexFormatter.toHex(serviceIdBuffer));
        log.getClass();

        // Byte layout: index 2 is the packet version, indexes 3 to 18 (16 bytes) become the
        // payload, and 19 to 24 (6 bytes) are the masked data; copyOfRange excludes its end index.
        String localName = HexFormatter.toHex(Arrays.copyOfRange(manufacturerDataBuffer, 3, 19));
        log.getClass();
        String packetVersion = HexFormatter.toHex(Arrays.copyOfRange(manufacturerDataBuffer, 2, 3));
        String maskedData = HexFormatter.toHex(Arrays.copyOfRange(manufacturerDataBuffer, 19, 25));
        log.getClass();

        Sighting sighting = new Sighting();
        sighting.setPayload(localName);
        sighting.setServiceId(serviceId);
        sighting.setDate(new Date());
        sighting.setRssi(rssi);
        // The device's default time zone id is recorded alongside the capture date.
        sighting.setTimezone(TimeZone.getDefault().getID());
        sighting.setPacketFormat((byte) 4);
        sighting.setGen4PacketVersion(packetVersion);
        sighting.setGen4MaskedData(maskedData);

        return sighting;
    }
}
