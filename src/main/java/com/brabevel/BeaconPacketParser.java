/*
 * Scans a raw byte array for the four-byte prefix 4C 00 02 15 at offsets 0 to 5 and decodes the
 * bytes after the first match into a raw HashMap keyed by string constants. The match offset fixes
 * where major, minor, the 16-byte identifier and the measured power are read. The maintenance
 * fields are read from fixed absolute offsets 30 to 61, wherever the prefix sat. The method
 * returns null when no offset matches before the array becomes too short; otherwise it returns the
 * map built at the first match.
 */
package com.brabevel;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public final class BeaconPacketParser {
    /**
     * Lowercase hex digits indexed by a 4-bit value. Used for both the identifier text and the
     * battery text.
     */
    private static final char[] HEX_DIGITS = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static HashMap parseBeaconPacket(byte[] packet) {
        HashMap map = null;
        for (int i = 0; i <= 5; ++i) {
            // Stops at the first offset with fewer than 24 bytes from it, since the prefix,
            // identifier, major and minor occupy i through i+23. An array shorter than 24 bytes
            // therefore yields null.
            if (packet.length < i + 24) break;
            if ((packet[i] & 0xFF) != 0x4C || 
                (packet[i + 1] & 0xFF) != 0 || 
                (packet[i + 2] & 0xFF) != 0x02 || 
                (packet[i + 3] & 0xFF) != 0x15) continue;
            map = new HashMap();
            // Read big-endian and signed. For example, bytes 0x80 0x01 give (short)0x8001, which
            // is -32767.
            short major = (short)((packet[i + 20] & 0xFF) << 8 | packet[i + 21] & 0xFF);
            short minor = (short)((packet[i + 22] & 0xFF) << 8 | packet[i + 23] & 0xFF);
            byte[] uuidBytes = new byte[16];
            System.arraycopy(packet, i + 4, uuidBytes, 0, 16);
            char[] hexChars = new char[32];
            for (int j = 0; j < 16; ++j) 
            {
                int b = uuidBytes[j] & 0xFF;
                // The high nibble comes first, so byte 0xA7 becomes "a7".
                hexChars[j * 2] = HEX_DIGITS[b >>> 4];
                hexChars[j * 2 + 1] = HEX_DIGITS[b & 0xF];
            }
            String uuid = new String(hexChars);
            map.put("kPTRMajorKey", Short.valueOf(major));
            map.put("kPTRMinorKey", Short.valueOf(minor));
            // Inserts hyphens after 8, 12, 16 and 20 hex digits to give the 8-4-4-4-12 form, which
            // is upper-cased when stored.
            uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" +
                   uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" +
                   uuid.substring(20, 32);
            map.put("kPTRUuidKey", uuid.toUpperCase());
            if (packet.length > i + 24) {
                // Read as a signed byte, so 0xC5 is stored as -59. The key is left out when the
                // array ends exactly at i+24.
                int measuredPower = packet[i + 24];
                map.put("kMeasuredPower", measuredPower);
            } else {
                Plog.w("Can't extract the measured power value for beacon");
            }
            // With fewer than 30 bytes, the maintenance block is skipped and the map lacks
            // kPTRTxPowerKey.
            if (packet.length < 30) {
                Plog.w("Packet layout does not match expected layout. Cannot get maintenance data for this beacon");
                return map;
            }
            // copyOfRange pads with zero bytes past the end of the array, so a short array still
            // yields 32 bytes.
            byte[] manufacturerData = Arrays.copyOfRange(packet, 30, 62);
            // Adds 3 to a signed byte. A first byte of 0x1A gives index 29, which is accepted;
            // 0xFC (-4) gives -1, which is rejected below.
            int maintenanceDataIndex = manufacturerData[0] + 3;
            if (maintenanceDataIndex < 0 || maintenanceDataIndex >= manufacturerData.length) {
                Plog.w("Packet layout does not match expected layout. Cannot get maintenance data for this beacon");
                return map;
            }
            // Stored as the signed decimal text of a single byte, so 0xC5 becomes "-59".
            String txPower = Integer.toString(manufacturerData[maintenanceDataIndex]);
            // Takes bytes 21 to 28 of the block, which are packet bytes 51 to 58. These are split
            // below into four name bytes, two firmware bytes and one battery byte.
            byte[] maintenanceData = Arrays.copyOfRange(manufacturerData, 21, 29);
            byte[] deviceUniqueName = Arrays.copyOfRange(maintenanceData, 0, 4);
            byte[] firmwareBytes = Arrays.copyOfRange(maintenanceData, 4, 6);
            byte[] batteryBytes = Arrays.copyOfRange(maintenanceData, 6, 7);
            // A group whose bytes are all zero counts as absent, and its key is left out of the
            // map.
            boolean hasDeviceUniqueName = false;
            for (byte b : deviceUniqueName) {
                if (b != 0) {
                    hasDeviceUniqueName = true;
                    break;
                }
            }
            if (hasDeviceUniqueName) {
                // The name and firmware bytes are decoded as UTF-8 text, not read as numbers.
                String deviceName = new String(deviceUniqueName, StandardCharsets.UTF_8);
                map.put("kPTRUniqueNameKey", deviceName);
            }
            boolean hasFirmware = false;
            for (byte b : firmwareBytes) {
                if (b != 0) {
                    hasFirmware = true;
                    break;
                }
            }
            if (hasFirmware) {
                String firmware = new String(firmwareBytes, StandardCharsets.UTF_8);
                map.put("kPTRFirmwareKey", firmware);
            }
            boolean hasBatteryBytes = false;
            for (byte b : batteryBytes) {
                if (b != 0) {
                    hasBatteryBytes = true;
                    break;
                }
            }
            if (hasBatteryBytes) {
                int batteryByteCount = batteryBytes.length;
                char[] batteryHexChars = new char[batteryByteCount * 2];
                for (int k = 0; k < batteryByteCount; ++k) {
                    int b = batteryBytes[k] & 0xFF;
                    batteryHexChars[k * 2] = HEX_DIGITS[b >>> 4];
                    batteryHexChars[k * 2 + 1] = HEX_DIGITS[b & 0xF];
                }
                // One byte gives two hex digits. For example, 0x5A gives "5a", which parses to 90
                // and is stored as the text "5a". 0x65 parses to 101, fails the range check and is
                // left out.
                String batteryHex = new String(batteryHexChars);
                try {
                    int battery = Integer.parseInt(batteryHex, 16);
                    if (battery <= 100 && battery >= 0) {
                        map.put("kPTRBatteryKey", batteryHex);
                    }
                } catch (NumberFormatException e) {
                    Plog.w("Could not convert battery: " + batteryHex);
                }
            }
            // Reached only after the maintenance block was read. The method returns here without
            // trying later offsets.
            map.put("kPTRTxPowerKey", txPower);
            return map;
        }
        return map;
    }
}
