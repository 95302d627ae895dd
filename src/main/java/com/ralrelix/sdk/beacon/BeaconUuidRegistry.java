/*
 * Builds a shared set of 5121 beacon UUIDs and passes it to a BeaconTypeDetector, alongside a new
 * BeaconScanner and an empty SightingCache. getInstance creates the registry on its first call and
 * returns that same object after that. The constructor itself builds the whole list again each
 * time it runs.
 */
package com.ralrelix.sdk.beacon;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.scanning.BeaconScanner;
import com.ralrelix.sdk.sighting.SightingCache;
import com.ralrelix.sdk.t0.StringSwapper;

import java.nio.ByteOrder;
import java.util.UUID;

public final class BeaconUuidRegistry {
    public static BeaconUuidRegistry instance;
    public final SightingCache uuidStore = new SightingCache();
    public BeaconTypeDetector beaconTypeDetector;
    public BeaconScanner scanner;

    public static BeaconUuidRegistry getInstance() {
        if (instance == null) {
            instance = new BeaconUuidRegistry();
        }
        return instance;
    }

    public final SightingCache getUuidStore() {
        return this.uuidStore;
    }

    public BeaconUuidRegistry() {
        initUuids();
    }

    // 4096 UUIDs with a three-digit hex suffix, 1024 with a hex segment starting at 0x800, and one fixed UUID.
    public final void initUuids() {
        final SdkLogger log = StringSwapper.log;
        // Sized to hold every generated UUID: 4096 + 1024 + 1 = 5121. The single slot counter
        // fills the entries in order.
        UUID[] uuidArr = new UUID[5121];
        try {
            int slot = 0;
            int low = 0;
            while (low <= 4095) {
                StringBuilder builder = new StringBuilder("773956a0-ae62-11e1-b702-0002a5d5c");
                Object[] args = new Object[1];
                int next = low + 1;
                args[0] = Integer.valueOf(low);
                // %03x zero-pads to three lowercase hex digits, so low = 10 gives "00a" and the
                // text ends in "...0002a5d5c00a". The last value, 4095, gives "fff".
                uuidArr[slot] = UUID.fromString(builder.append(String.format("%03x", args)).toString());
                low = next;
                slot++;
            }
            int segment = 0;
            while (segment <= 1023) {
                StringBuilder segmentBuilder = new StringBuilder("960c4");
                Object[] args = new Object[1];
                // Offset by 2048, so segment 0 formats as "800" (960c4800-...) and segment 1023 as
                // "bff". These entries land in slots 4096 to 5119.
                args[0] = Integer.valueOf(segment + 2048);
                String uuidText = segmentBuilder.append(String.format("%03x", args)).append("-244c-11e2-b299-00a0c60077ad").toString();
                StringSwapper.reverseAndSwap(uuidText);
                StringSwapper.log.getClass();
                uuidArr[slot] = UUID.fromString(uuidText);
                segment++;
                slot++;
            }
            // Slot 5120 is the last entry. Its f80 segment lies outside the 800 to bff range, so
            // it does not duplicate a generated entry.
            uuidArr[slot] = UUID.fromString("960c4f80-244c-11e2-b299-00a0c60077ad");
            final SdkLogger finalLog = StringSwapper.log;
            ByteOrder.nativeOrder();
            finalLog.getClass();
        } catch (Exception e) {
            Object[] errorArgs = new Object[1];
            errorArgs[0] = e;
            // A parsing failure stops filling at that slot. The later slots stay null, and the
            // detector below is still built from the partly filled array.
            StringSwapper.tracer.logger.error("Got exception while creating UUIDs", errorArgs);
        }
        this.beaconTypeDetector = new BeaconTypeDetector(uuidArr);
        this.scanner = new BeaconScanner();
    }
}
