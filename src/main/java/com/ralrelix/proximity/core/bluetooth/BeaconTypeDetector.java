/*
 * Picks the sighting factory that will decode a BLE advertisement, based on its service id and the
 * length of its manufacturer data. BleScanner calls getFactory for each scan result.
 * isProximityUuid checks a 128-bit service id against the UUIDs given at construction, and an
 * SdkException rejects the advertisement.
 */
package com.ralrelix.proximity.core.bluetooth;

import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.sighting2.Gen4SightingFactory;
import com.ralrelix.sdk.sighting2.IdentifierSightingFactory;
import com.ralrelix.sdk.sighting2.PayloadSightingFactory;
import com.ralrelix.sdk.sighting2.ServiceIdSightingFactory;
import com.ralrelix.sdk.sighting2.SightingFactory;
import com.ralrelix.sdk.t0.AdvertisementData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Tells which packet format an advertisement has. A 128-bit service id (sent least significant byte first) must
 * be one of the proximity UUIDs; a 16-bit one is told apart by the manufacturer data's length.
 */
public final class BeaconTypeDetector {

    public final Set<UUID> uuids = new HashSet<>();

    public BeaconTypeDetector(UUID[] uuids) {
        // Null entries are skipped, so the set never holds null.
        for (UUID uuid : uuids) {
            if (uuid != null) {
                this.uuids.add(uuid);
            }
        }
    }

    public boolean isProximityUuid(byte[] serviceId) {
        long msb = 0;
        long lsb = 0;
        // Reassembles a UUID from little-endian bytes: byte 15 becomes the top byte of msb and
        // byte 7 the top byte of lsb, so reversing bytes 0..15 gives the usual big-endian UUID;
        // serviceId needs at least 16 bytes.
        for (int i = 0; i < 8; i++) {
            msb = (msb << 8) | (serviceId[15 - i] & 0xff);
            lsb = (lsb << 8) | (serviceId[7 - i] & 0xff);
        }
        return uuids.contains(new UUID(msb, lsb));
    }

    public SightingFactory getFactory(AdvertisementData advertisement) {
        byte[] serviceId = advertisement.serviceId;
        byte[] raw = advertisement.manufacturerData.raw;
        // The checks run in order. A 16-byte id decides on its own. Otherwise a 25-byte
        // manufacturer payload means Gen4, any other length of 7 or more means the payload format,
        // and anything shorter means the identifier format.
        if (serviceId.length == 16) {
            if (!isProximityUuid(serviceId)) {
                throw new SdkException(5);
            }
            return new ServiceIdSightingFactory();
        }
        if (raw.length == 25) {
            return new Gen4SightingFactory();
        }
        if (raw.length >= 7) {
            return new PayloadSightingFactory();
        }
        return new IdentifierSightingFactory();
    }
}
