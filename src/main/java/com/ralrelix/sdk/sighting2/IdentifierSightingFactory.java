/*
 * Creates a packet-format 1 sighting from the service id alone. It uses the fixed payload
 * "identifier" and zero for sequence number, version, temperature and battery. Manufacturer data
 * is not read, and no time zone is set.
 */
package com.ralrelix.sdk.sighting2;

import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.sdk.t0.AdvertisementData;
import com.ralrelix.sdk.t0.StringSwapper;
import com.ralrelix.sdk.util.HexFormatter;

import java.util.Date;

public final class IdentifierSightingFactory implements SightingFactory {
    public IdentifierSightingFactory() {
    }

    @Override
    public final Sighting createSighting(AdvertisementData advertisementData, int rssi) {
        // Service id bytes are hex-encoded, then reordered by StringSwapper, as in the other
        // factories.
        String serviceId = StringSwapper.reverseAndSwap(HexFormatter.toHex(advertisementData.serviceId));
        Sighting sighting = new Sighting();
        sighting.setSequenceNumber(0L);
        sighting.setVersion((byte) 0);
        sighting.setServiceId(serviceId);
        sighting.setTemperature(0);
        sighting.setBatteryLevel(0);
        sighting.setPayload("identifier");
        sighting.setDate(new Date());
        sighting.setRssi(rssi);
        sighting.setPacketFormat((byte) 1);
        return sighting;
    }
}
